/*
 * Talks to the local stub server with plain HttpURLConnection and sets up or tears down the app's
 * signed-in state inside Robolectric. token reads seeded credentials from a JSON file and
 * revalidates them. loginAs turns that token into the app's current user and provider, and
 * logOutLocally undoes only the device side. parse and master are the raw REST callers: the first
 * reports error statuses as null, the second as assertion failures. waitFor and nextStarted pump
 * the main looper, where the replies are delivered.
 */
package com.calnotix.dangjib.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calnotix.dangjib.cleaner.common.ConfigureReply;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.DParse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import camera.PrefsUtil;

/**
 * Shared test support against the stub backend (stubs/server, started by stubs/server/start.sh):
 * the seeded providers' sessions, and signing in as one the way InitialActivity does.
 */
public final class TestBackend {
    /**
     * The base for REST calls, which append /parse, and for the web pages tests open.
     */
    public static final String SERVER = "http://localhost:1337";
    private static final String APP_ID = "dangjib-dev", CLIENT_KEY = "dangjib-client-dev";

    private TestBackend() {}

    /** The seeded session token of the provider of category HC, MC, MO or WA (a new one if it was logged out). */
    public static String token(String category) {
        try {
            // Reads the whole file on each call. The category key selects an object holding
            // sessionToken, username and password. An unknown category gives null, and the next
            // line then throws NullPointerException.
            JsonObject seeded = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs/server/.data/sessions.json")), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject(category);
            String token = seeded.get("sessionToken").getAsString();
            // GET /users/me answers without an error only for a live session, so a still-valid
            // token is reused. Otherwise the seeded password logs in again and the new token is
            // returned, without being written back to the file.
            if (parse("GET", "/users/me", token, null) != null) return token;
            JsonObject body = new JsonObject();
            body.addProperty("username", seeded.get("username").getAsString());
            body.addProperty("password", seeded.get("password").getAsString());
            return parse("POST", "/login", null, body.toString()).get("sessionToken").getAsString();
        } catch (java.io.IOException e) {
            // Any I/O failure, including a refused connection, becomes an AssertionError naming
            // the start script, so callers need not declare IOException.
            throw new AssertionError("stub backend not running or not seeded (bash stubs/server/start.sh)", e);
        }
    }

    /**
     * Makes the seeded provider of the category the current Parse user and provider, as InitialActivity
     * does with the configure reply: becomes the session, reads /provider/configure with it, then
     * DParse.ParseUser.setCurrentUser, DParse.ProviderInfo.setCurrentProvider and the "category" pref.
     * Returns the session token.
     */
    public static String loginAs(String category) {
        Context context = RuntimeEnvironment.getApplication();
        String token = token(category);
        // The session has to be adopted before ConfigureReply.fetch, which reads configure as the
        // current user.
        DParse.ParseUser.becomeFromSessionToken(token);
        ConfigureReply reply = ConfigureReply.fetch(context);
        // The reply's category must match the request before the user, provider and pref are
        // written. A seed file that disagrees with the server therefore fails here.
        if (!category.equals(reply.category())) {
            throw new AssertionError("configure answered category " + reply.category() + " for " + category);
        }
        // Both setters take the same payload, which is what lets tests compare the user's provider
        // pointer with the current provider.
        DParse.ParseUser.setCurrentUser(reply.payload);
        DParse.ProviderInfo.setCurrentProvider(reply.payload);
        // This pref is the one logOutLocally removes, so the two stay paired.
        PrefsUtil.putString(context, "category", category);
        return token;
    }

    /** Ends the current session on the device only (the seeded session stays valid on the server). */
    public static void logOutLocally() {
        // No server call is made, so token can reuse the same seeded session in a later test.
        DParse.ParseUser.clearUserSession();
        DParse.ProviderInfo.clearProviderInfo();
        PrefsUtil.remove(RuntimeEnvironment.getApplication(), "category");
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), at most timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is in wall-clock time. Each round advances the main looper 20 ms and sleeps
        // 20 ms so replies from other threads can be posted. A 10000 ms timeout therefore allows
        // at most about 500 rounds.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that already holds
            // returns at once, even with a timeout of zero.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes an AssertionError so lambdas and callers need not handle
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, at most timeoutMs, for the activity to start another one, and returns that intent. */
    public static android.content.Intent nextStarted(android.app.Activity activity, long timeoutMs) {
        // peek leaves the intent queued, so the following get can take and return it. Calling get
        // inside the condition would consume it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, timeoutMs);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs up a throwaway user that is no provider (password "pw-1234"): {objectId, sessionToken, username}. */
    public static JsonObject newUser() {
        // nanoTime makes the name differ between calls and runs, so a signup never collides with
        // an earlier throwaway user.
        String name = "user_" + System.nanoTime();
        try {
            // A rejected signup makes parse return null, and the next line then throws
            // NullPointerException.
            JsonObject user = parse("POST", "/users", null, "{\"username\":\"" + name + "\",\"password\":\"pw-1234\"}");
            // The Parse signup reply carries objectId and sessionToken but not the name, so it is
            // added for callers.
            user.addProperty("username", name);
            return user;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Deletes a user made by newUser. */
    public static void deleteUser(JsonObject user) {
        try {
            // Deletes with the user's own session rather than the master key. An error status
            // comes back as null and is ignored.
            parse("DELETE", "/users/" + user.get("objectId").getAsString(), user.get("sessionToken").getAsString(), null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the build the server requires (Parse Config android_provider_requiredVersionCode, seeded 68; the app
     * is build 68): above it, configure answers with the update and _RootActivity shows its update dialog. The
     * server is shared, so raise it only briefly and restore 68 in a finally block.
     */
    public static void setRequiredVersion(int version) throws java.io.IOException {
        // The int is spliced into the JSON, so for example 69 sets the config key to 69. master
        // throws unless the server answers 200.
        master("PUT", "/config", "{\"params\":{\"android_provider_requiredVersionCode\":" + version + "}}");
    }

    /** A Parse REST call with the master key; fails unless the server answers 200. */
    public static JsonObject master(String method, String path, String jsonBody) throws java.io.IOException {
        // Same request shape as parse, but it authenticates with the master key, which can read
        // and write any class. Any status other than 200, even another 2xx, fails.
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + "/parse" + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("X-Parse-Application-Id", APP_ID);
        conn.setRequestProperty("X-Parse-Master-Key", "dangjib-master-dev");
        if (jsonBody != null) {
            // setDoOutput must come before getOutputStream. The body is written before
            // getResponseCode, which sends the request.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (conn.getResponseCode() != 200) throw new AssertionError(method + " " + path + ": " + conn.getResponseCode());
        try (InputStream is = conn.getInputStream()) {
            return JsonParser.parseString(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A Parse REST call to the stub server; null when it answers with an error status. */
    public static JsonObject parse(String method, String path, String sessionToken, String jsonBody) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + "/parse" + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("X-Parse-Application-Id", APP_ID);
        conn.setRequestProperty("X-Parse-Client-Key", CLIENT_KEY);
        // Without a token the call is anonymous, as for signup and login.
        if (sessionToken != null) conn.setRequestProperty("X-Parse-Session-Token", sessionToken);
        if (jsonBody != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any 4xx or 5xx gives null, which token reads as an invalid session. Other statuses have
        // their body parsed as one JSON object.
        if (conn.getResponseCode() >= 400) return null;
        try (InputStream is = conn.getInputStream()) {
            return JsonParser.parseString(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
