package app.store;

import java.io.Closeable;

import event.EventPayload;
import event.EventSource;

/**
 * Holds StoredEvent records grouped by EventSource. It extends Closeable, so whoever owns it must
 * close it when finished.
 */
public interface EventStore extends Closeable {

    StoredEvent addEvent(
            EventSource eventId,
            EventPayload cipherText
    );

    Iterable<EventSource> getAllEvents();

    Iterable<StoredEvent> getEventRecords(EventSource eventId);

    int countEvents();

    boolean containsEvent(EventSource eventId);

    long getEventId(EventSource eventId);

    void deleteBatch(Iterable<StoredEvent> ids);

    void updateRetryTime(
            EventSource eventId,
            long retryAt
    );

    void deleteAll(Iterable<StoredEvent> ids);
}
