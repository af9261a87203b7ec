/*
 * Read-only access to named headers and a raw body.
 */
package headers;

import java.util.Iterator;

public interface HeaderSource {
    boolean hasHeader(String name);
    Iterator<String> headerNames();
    String getHeader(String name);
    byte[] getBody();

}
