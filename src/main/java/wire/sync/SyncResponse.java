/*
 * Top-level immutable protobuf message combining a Window (field 1), repeated Batch entries (field
 * 2), a Position (field 3) and a token string (field 4). It serialises itself with MessageEncoder.
 * Builder collects batches one at a time through addBatch; the window and position stay null and
 * the token stays empty unless they are set.
 */
package wire.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.firebase.encoders.proto.Protobuf;
import encoding.MessageEncoder;

public final class SyncResponse {

    private final Window window;
    private final List<Batch> batches;
    private final Position position;
    private final String token;

    SyncResponse(Window window, List<Batch> batches, Position position, String token) {
        this.window = window;
        this.batches = batches;
        this.position = position;
        this.token = token;
    }

    @Protobuf(tag = 4)
    public String getToken() {
        return token;
    }

    @Protobuf(tag = 3)
    public Position getPosition() {
        return position;
    }

    @Protobuf(tag = 2)
    public List<Batch> getBatches() {
        return batches;
    }

    @Protobuf(tag = 1)
    public Window getWindow() {
        return window;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    private static final SyncResponse defaultInstance = new Builder().build();

    /**
     * Produces the wire bytes by passing this message to MessageEncoder.encode.
     */
    public byte[] toByteArray() {
        return MessageEncoder.encode(this);
    }

    public static final class Builder {
        private Window window = null;
        private java.util.List<Batch> batches = new ArrayList<>();
        private Position position = null;
        private String token = "";

        Builder() {
        }

        /**
         * Batches keep the order of the calls. A built response wraps the same list, so a batch
         * added after build() also appears in that earlier response.
         */
        public Builder addBatch(Batch batch) {
            batches.add(batch);
            return this;
        }

        public SyncResponse build() {
            return new SyncResponse(window, Collections.unmodifiableList(batches), position, token);
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setPosition(Position position) {
            this.position = position;
            return this;
        }

        public Builder setWindow(Window window) {
            this.window = window;
            return this;
        }
    }
}
