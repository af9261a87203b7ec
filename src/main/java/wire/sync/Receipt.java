/*
 * Immutable protobuf message pairing a timestamp (field 1) with a Reason (field 3). It is built
 * through Builder, whose defaults are 0 and REASON_UNKNOWN.
 */
package wire.sync;

import com.google.firebase.encoders.proto.ProtoEnum;
import com.google.firebase.encoders.proto.Protobuf;

public final class Receipt {

    /**
     * Implementing ProtoEnum makes the encoder write getNumber() rather than the ordinal. The
     * numbers run from 0 to 6.
     */
    public enum Reason implements ProtoEnum {
        REASON_UNKNOWN(0),
        MESSAGE_TOO_OLD(1),
        CACHE_FULL(2),
        PAYLOAD_TOO_BIG(3),
        MAX_RETRIES_REACHED(4),
        INVALID_PAYLOD(5),
        SERVER_ERROR(6);

        private final int number;

        Reason(int number) {
            this.number = number;
        }

        @Override
        public int getNumber() {
            return number;
        }
    }

    private final long timestamp;
    private final Reason reason;

    Receipt(long timestamp, Reason reason) {
        this.timestamp = timestamp;
        this.reason = reason;
    }

    @Protobuf(tag = 1)
    public long getTimestamp() {
        return timestamp;
    }

    @Protobuf(tag = 3)
    public Reason getReason() {
        return reason;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    private static final Receipt defaultInstance = new Builder().build();

    public static final class Builder {
        private long timestamp = 0L;
        /**
         * REASON_UNKNOWN carries number 0, the value protobuf uses for an unset enum.
         */
        private Reason reason = Reason.REASON_UNKNOWN;

        Builder() {
        }

        public Receipt build() {
            return new Receipt(timestamp, reason);
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setReason(Reason reason) {
            this.reason = reason;
            return this;
        }
    }
}
