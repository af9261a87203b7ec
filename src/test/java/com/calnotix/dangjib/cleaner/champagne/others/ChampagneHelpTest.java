/*
 * Checks that the Help screen opens the FAQ URL the backend's provider.getFaqUrl function gives
 * for category MO. The test fetches that URL with the login token, builds Help, waits up to 10 s
 * for its WebView to load something, and compares the two; tearDown logs out locally after the
 * test.
 */
package com.calnotix.dangjib.cleaner.champagne.others;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChampagneHelpTest {
    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    @Test
    public void showsTheFaqPageOfTheDayBaseProvider() throws Exception {
        String token = TestBackend.loginAs("MO");
        String url = ChampagneData.call("provider.getFaqUrl", token, "{\"category\":\"MO\"}")
                .getAsJsonObject().get("url").getAsString();

        Help help = Robolectric.buildActivity(Help.class).setup().get();
        WebView page = help.findViewById(R.id.activity_help_webview);
        TestBackend.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 10000);

        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
