/*
 * Immutable protobuf message that wraps a single Span as field 1. It is built through Builder,
 * where the span starts as null.
 */
package wire.sync;

import com.google.firebase.encoders.proto.Protobuf;

public final class Position {

    private final Span span;

    Position(Span span) {
        this.span = span;
    }

    @Protobuf(tag = 1)
    public Span getSpan() {
        return span;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    private static final Position defaultInstance = new Builder().build();

    public static final class Builder {
        private Span span = null;

        Builder() {
        }

        public Position build() {
            return new Position(span);
        }

        public Builder setSpan(Span span) {
            this.span = span;
            return this;
        }
    }
}
