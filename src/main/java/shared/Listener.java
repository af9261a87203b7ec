/*
 * Lets a caller receive each value of type T through one method.
 */
package shared;

/**
 * One-method callback for a value pushed by the socket (a raw frame, a sent message, a read).
 */
public interface Listener<T> {
    void onEvent(T value);
}
