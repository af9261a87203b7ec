/*
 * Immutable protobuf message holding a batch id and its receipts, encoded through the Firebase
 * @Protobuf tags on its getters. Instances are made only by Builder, which defaults to an empty id
 * and an empty receipt list.
 */
package wire.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.firebase.encoders.proto.Protobuf;

public final class Batch {

    private final String batchId;
    private final List<Receipt> receipts;

    Batch(String batchId, List<Receipt> receipts) {
        this.batchId = batchId;
        this.receipts = receipts;
    }

    /**
     * The tag number, not the order of declaration, fixes each wire field: receipts is field 2 and
     * batchId is field 1.
     */
    @Protobuf(tag = 2)
    public List<Receipt> getReceipts() {
        return receipts;
    }

    @Protobuf(tag = 1)
    public String getBatchId() {
        return batchId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    private static final Batch defaultInstance = new Builder().build();

    public static final class Builder {
        private String batchId = "";
        private java.util.List<Receipt> receipts = new ArrayList<>();

        Builder() {
        }

        public Batch build() {
            // The built list is read-only, but it wraps the list given to setReceipts rather than
            // copying it, so later changes to that list show through.
            return new Batch(batchId, Collections.unmodifiableList(receipts));
        }

        public Builder setReceipts(java.util.List<Receipt> receipts) {
            this.receipts = receipts;
            return this;
        }

        public Builder setBatchId(String batchId) {
            this.batchId = batchId;
            return this;
        }
    }
}
