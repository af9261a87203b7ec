/*
 * Declares a closeable store of events tied to an EventSource. Adding a payload returns a
 * StoredEvent, and stored records can be listed, counted, checked, given a retry time and deleted
 * in batches.
 */
package app.store;

import java.io.Closeable;

import event.EventPayload;
import event.EventSource;

public interface EventStore extends Closeable {

    StoredEvent addEvent(
            EventSource source,
            EventPayload payload
    );

    Iterable<EventSource> getAllEvents();

    Iterable<StoredEvent> getEventRecords(EventSource source);

    int countEvents();

    boolean containsEvent(EventSource source);

    long getEventId(EventSource source);

    void deleteBatch(Iterable<StoredEvent> events);

    void updateRetryTime(
            EventSource source,
            long retryAt
    );

    void deleteAll(Iterable<StoredEvent> events);
}
