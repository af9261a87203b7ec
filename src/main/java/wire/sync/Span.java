/*
 * Immutable protobuf message for a start value and an end value, fields 1 and 2, both defaulting
 * to 0 in Builder. Position embeds it as its only field.
 */
package wire.sync;

import com.google.firebase.encoders.proto.Protobuf;

public final class Span {

    private final long start;
    private final long end;

    Span(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Protobuf(tag = 1)
    public long getStart() {
        return start;
    }

    @Protobuf(tag = 2)
    public long getEnd() {
        return end;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    private static final Span defaultInstance = new Builder().build();

    public static final class Builder {
        private long start = 0L;
        private long end = 0L;

        Builder() {
        }

        /**
         * No ordering check is made, so any pair of longs is accepted, even one where start
         * exceeds end.
         */
        public Span build() {
            return new Span(start, end);
        }

        public Builder setStart(long start) {
            this.start = start;
            return this;
        }

        public Builder setEnd(long end) {
            this.end = end;
            return this;
        }
    }
}
