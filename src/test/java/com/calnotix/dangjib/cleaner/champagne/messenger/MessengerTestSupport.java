/*
 * Gives the messenger tests access to the stub backend. waitFor adds a label to TestBackend's
 * looper-driven wait. parse sends a Parse REST request to the server's /parse/ path and returns
 * the JSON reply. storedMessage and opponentSays build on parse to look up a ChatMessage by its
 * text and to insert one written by the customer's side.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import com.calnotix.dangjib.cleaner.TestBackend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;

/** The messenger tests' access to the stub backend (stubs/server). */
final class MessengerTestSupport {
    /**
     * The base URL that parse paths such as "classes/ChatMessage" are appended to.
     */
    private static final String PARSE = TestBackend.SERVER + "/parse/";

    /** Runs the main looper until the condition holds (network replies arrive on it), at most 15 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        try {
            TestBackend.waitFor(condition, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("waiting for " + what, e);
        }
    }

    /** A Parse REST call with the master key. */
    static JSONObject parse(String method, String path, String body) throws Exception {
        // Sends the application id and the master key headers, so these requests are not limited
        // to what the logged-in user can read.
        HttpURLConnection connection = (HttpURLConnection) new URL(PARSE + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "dangjib-dev");
        connection.setRequestProperty("X-Parse-Master-Key", "dangjib-master-dev");
        // A null body means no request body, as for the GET queries below.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream on an error status, so a failed REST call
        // fails the calling test instead of returning an error body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // The whole reply is read first and then decoded as UTF-8, which keeps Korean text
            // intact.
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** The stored message with this text. */
    static JSONObject storedMessage(String text) throws Exception {
        // The where clause is the JSON constraint {"text": text}, URL-encoded into the query
        // string.
        String where = URLEncoder.encode(new JSONObject().put("text", text).toString(), "UTF-8");
        // Takes the first match; with no match the empty results array throws JSONException.
        return parse("GET", "classes/ChatMessage?where=" + where, null).getJSONArray("results").getJSONObject(0);
    }

    /** The other party (customer or operator) writes into the MO provider's room. */
    static void opponentSays(String roomId, String text) throws Exception {
        // Finds the MO category's ChatRoom object for the room id, because a message points at the
        // room's objectId, not at its roomId.
        String where = URLEncoder.encode(new JSONObject().put("roomId", roomId).put("category", "MO").toString(), "UTF-8");
        String room = parse("GET", "classes/ChatRoom?where=" + where, null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        // Inserts the message as a Pointer to that room, with fromProvider false and sentAt as a
        // Parse Date type truncated to milliseconds, so the ISO string has at most three fraction
        // digits.
        parse("POST", "classes/ChatMessage", new JSONObject()
                .put("room", new JSONObject().put("__type", "Pointer").put("className", "ChatRoom").put("objectId", room))
                .put("text", text).put("fromProvider", false)
                .put("sentAt", new JSONObject().put("__type", "Date").put("iso", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()))
                .toString());
    }
}
