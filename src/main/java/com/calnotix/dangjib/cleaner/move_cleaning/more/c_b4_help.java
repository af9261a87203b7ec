/*
 * Fetches a FAQ page URL from provider.getFaqUrl for category "MC" and shows that page in an
 * in-app WebView with JavaScript enabled. onCreate only inflates the layout and starts the fetch.
 * The views and the toolbar are set up inside the success callback, so they exist only after the
 * response arrives. On failure, a toast is shown and the screen closes.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;

import java.util.HashMap;

public class c_b4_help extends AppCompatActivity {

    // Toolbar
    Toolbar toolbar;
    TextView titleText;

    WebView webView;

    private final String serviceCategory = "MC";
    /**
     * Set only in the getFaqUrl callback, just before init, which loads it straight away.
     */
    private String pageUrl;

    private void init() {

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_with_back);
        titleText = (TextView) findViewById(R.id.toolbar_title);

        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(new HelpWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    // 링크를 WebView 안에서 열어주는 class
    private class HelpWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void fetchFaqUrl() {

        HashMap<String, Object> data = new HashMap<>();
        data.put("category", serviceCategory);

        // The response is expected to be a map with a String under "url". That cast happens before
        // any view is touched.
        ParseCloud.callFunctionInBackground("provider.getFaqUrl", data, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {

                if (e == null) {

                    pageUrl = (String) object.get("url");

                    // init and setupToolbar run only here. Until the response arrives, the toolbar
                    // is not the action bar and the WebView has no URL, although the back button
                    // still works through onClick.
                    init();
                    setupToolbar();

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.d_alert_network_error_msg), Toast.LENGTH_SHORT).show();
                    // A failed fetch closes the screen, since there is no page to show.
                    finish();
                }

            }
        });
    }

    private void setupToolbar() {

        toolbar.setTitle("");

        setSupportActionBar(toolbar);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_go_to_back:
                finish();
                break;
        }
    }

    /**
     * Only the layout is inflated here. All view setup waits for fetchFaqUrl's callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_clean_activity_help);

        fetchFaqUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = ((_StarterApplication) getApplication());
    }
}
