/*
 * Immutable protobuf message for a start value (field 1) and an end value (field 2), both longs
 * that default to 0. SyncResponse carries it as field 1.
 */
package wire.sync;

import com.google.firebase.encoders.proto.Protobuf;

public final class Window {
    private final long start;
    private final long end;

    Window(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * The getters are declared in a different order from their tags; only the tag numbers decide
     * the field layout.
     */
    @Protobuf(tag = 2)
    public long getEnd() {
        return end;
    }

    @Protobuf(tag = 1)
    public long getStart() {
        return start;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private static final Window defaultInstance = new Builder().build();

    public static final class Builder {
        private long start = 0L;
        private long end = 0L;

        Builder() {
        }

        public Window build() {
            return new Window(start, end);
        }

        public Builder setEnd(long end) {
            this.end = end;
            return this;
        }

        public Builder setStart(long start) {
            this.start = start;
            return this;
        }
    }
}
