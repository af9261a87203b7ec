/*
 * A static string map shared by every caller in the process, with no synchronization around any
 * access.
 */
package camera;

import java.util.HashMap;

public class MemoryCache {

    private static HashMap<String, String> cache = new HashMap<>();

    public static void put(String key, String value) {
        cache.put(key, value);
    }

    /**
     * An empty map gives the empty string, but a missing key in a non-empty map gives null.
     */
    public static String get(String key) {
        String result = "";
        if (!cache.isEmpty()) {
            result = cache.get(key);
        }
        return result;
    }

    public static void remove(String key) {
        if (!cache.isEmpty())
            cache.remove(key);
    }

    public static void clear() {
        if (!cache.isEmpty())
            cache.clear();
    }

}
