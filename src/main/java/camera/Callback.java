package camera;

/**
 * Result listener in which success and failure both carry a value of the same type T.
 */
public interface Callback<T> {
    void onSuccess(T object);
    void onFailure(T object);
}
