package app.store;

import wire.sync.Receipt;
import wire.sync.SyncResponse;

/**
 * Session access, receipt dispatch and flushing for sync.
 */
public interface SyncController {

    SyncResponse getSession();

    /**
     * Sends one receipt of the given type with its instant and payload.
     */
    void dispatch(long instant, Receipt.Type type, String payload);

    void flush();
}
