/*
 * Stores headers in a map keyed case-insensitively, so lookups and replacement ignore name case,
 * and answers an absent header with an empty string.
 */
package headers;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class HeaderMap implements MutableHeaderSource {
    /**
     * CASE_INSENSITIVE_ORDER also makes headerNames iterate in case-insensitive sorted order.
     */
    private TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private byte[] body;

    @Override
    public boolean hasHeader(String name) {
        return headers.containsKey(name);
    }

    @Override
    public Iterator<String> headerNames() {
        return Collections.unmodifiableSet(headers.keySet()).iterator();
    }

    @Override
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        String header = headers.get(name);
        return header == null ? "" : header;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

}
