package app.store;

import wire.sync.Receipt;
import wire.sync.SyncResponse;

/**
 * Session access, receipt dispatch and flushing for sync.
 */
public interface SyncController {

    SyncResponse getSession();

    /**
     * Sends one receipt with the given reason, its instant and payload.
     */
    void dispatch(long instant, Receipt.Reason reason, String payload);

    void flush();
}
