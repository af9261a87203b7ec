/*
 * Generic listener that reports a result object as either success or failure.
 */
package camera;

public interface Callback<T> {
    void onFailure(T object);
    void onSuccess(T object);
}
