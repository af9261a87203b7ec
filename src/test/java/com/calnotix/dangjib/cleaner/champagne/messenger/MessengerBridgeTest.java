/*
 * Starts MainActivity with two web tabs as the MO provider and drives the messenger bridge through
 * the WebViewClient, as page navigations to djweb addresses would. Watching a conversation must
 * subscribe to it, and a chat frame arriving on the socket must reach the page's named JavaScript
 * callback. A frame the page sends must reach the server and mark the message read, and unwatching
 * must unsubscribe. MessengerManager keeps state across tests, so tearDown clears its
 * conversations.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.opponentSays;
import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.storedMessage;
import static com.calnotix.dangjib.cleaner.champagne.messenger.MessengerTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.MessengerManager;

@RunWith(RobolectricTestRunner.class)
public class MessengerBridgeTest {

    @After
    public void tearDown() {
        MessengerManager.initialize().clearConversations();
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null when the tree
     * has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void webPageWatchesARoomHearsTheSocketAndSendsOnIt() throws Exception {
        TestBackend.loginAs("MO");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("com.calnotix.dangjib.cleaner.URL.reservationTab", TestBackend.SERVER + "/web/MO/reservation")
                .putExtra("com.calnotix.dangjib.cleaner.URL.scheduleTab", TestBackend.SERVER + "/web/MO/schedule"))
                .setup().get();
        // The bridge is driven only once the shared socket is open, since both received and sent
        // frames pass through it.
        waitFor("the socket", () -> MessengerManager.initialize().getController().getSocket().isOpen());
        WebView web = webView(main.getWindow().getDecorView());
        WebViewClient bridge = shadowOf(web).getWebViewClient();

        bridge.shouldOverrideUrlLoading(web, "djweb://messenger/watch?opponent=consumer-mo-r1");
        assertFalse(MessengerManager.initialize().isUnsubscribed("consumer-mo-r1"));

        bridge.shouldOverrideUrlLoading(web, "djweb://websocket/received?callback=onChat");
        // nanoTime makes the text unique, so the evaluated script and the stored message can be
        // matched to this run.
        String text = "웹에서 보는 메시지 " + System.nanoTime();
        opponentSays("consumer-mo-r1", text);
        // The script must start with the callback name registered above and contain the frame's
        // text.
        waitFor("the frame in the page", () -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && js.startsWith("onChat(") && js.contains(text);
        });

        // The frame is a JSON object with service, action, version and a payload naming the
        // opponent. Uri.encode lets it travel as a single query value.
        String read = new JSONObject().put("service", "chat").put("action", "read").put("version", "v1")
                .put("payload", new JSONObject().put("opponent", "consumer-mo-r1")).toString();
        bridge.shouldOverrideUrlLoading(web, "djweb://websocket/send?value=" + Uri.encode(read));
        // Holds once the stored row for this text has a readAt field. An exception from
        // storedMessage is rethrown as an AssertionError, which ends the wait instead of retrying.
        waitFor("the read sent by the page", () -> {
            try {
                return storedMessage(text).has("readAt");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        bridge.shouldOverrideUrlLoading(web, "djweb://messenger/unwatch?opponent=consumer-mo-r1");
        assertTrue(MessengerManager.initialize().isUnsubscribed("consumer-mo-r1"));
    }
}
