/*
 * Adds to HeaderSource one method that sets a header's value by name.
 */
package headers;

/**
 * A {@link HeaderSource} whose headers can be set.
 */
public interface MutableHeaderSource extends HeaderSource {
    void setHeader(String name, String value);
}
