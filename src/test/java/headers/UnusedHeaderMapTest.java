/*
 * Checks that HeaderMap matches names without regard to case, so setting content-type after
 * Content-Type replaces the value, and that an absent header reads as an empty string rather than
 * null.
 */
package headers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnusedHeaderMapTest {

    @Test
    public void namesMatchWithoutCaseAndAMissingHeaderReadsEmpty() {
        HeaderMap map = new HeaderMap();
        map.setHeader("Content-Type", "text/plain");
        map.setHeader("content-type", "application/json");

        assertEquals("application/json", map.getHeader("CONTENT-TYPE"));
        assertTrue(map.hasHeader("Content-type"));
        assertFalse(map.hasHeader("Upgrade"));
        assertEquals("", map.getHeader("Upgrade"));
    }
}
