/*
 * Shows an FAQ web page for the current provider. onCreate only starts loadFaqUrl, which asks the
 * cloud function "provider.getFaqUrl" for the page address. On success the address is stored in
 * faqUrl and init builds the WebView. On failure a toast is shown and the screen closes. init must
 * not run before faqUrl is set. Only a provider whose class name is exactly "DayBaseProvider" sees
 * the page; every other provider gets a toast and the screen closes.
 */
package com.calnotix.dangjib.cleaner.champagne.others;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;

import app.booking.BaseToolbarActivity;

import java.util.HashMap;

public class Help extends BaseToolbarActivity {
    private String faqUrl;
    /**
     * Sent as the "category" parameter of the FAQ lookup.
     */
    private final String serviceCode = "MO";
    private void init() {
        ProviderInfo providerInfo = ProviderInfo.getCurrentProvider();
        String className = providerInfo.getClassName();
        // The match is exact and case-sensitive; the TimeBaseProvider branch and the fallback
        // branch behave identically.
        if (className.equals("DayBaseProvider")) {
            WebView webView = (WebView) findViewById(R.id.activity_help_webview);
            webView.loadUrl(faqUrl);
            webView.setWebViewClient(new HelpWebViewClient());
            WebSettings webSettings = webView.getSettings();
            // JavaScript is switched on for the FAQ page through the view's settings.
            webSettings.setJavaScriptEnabled(true);
        } else if (className.equals("TimeBaseProvider")) {
            Toast.makeText(getApplicationContext(), getString(R.string.app_not_connected_install_app), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.app_not_connected_install_app), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    /**
     * Keeps links tapped inside the FAQ page in this WebView instead of passing them to another
     * app.
     */
    private class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No views are filled here; init waits until the cloud reply supplies the URL.
        loadFaqUrl();
    }

    @Override
    public void onResume() {
        super.onResume();

        final _StarterApplication app = (_StarterApplication) getApplication();
    }

    private void loadFaqUrl() {
        final HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("category", serviceCode);

        ParseCloud.callFunctionInBackground("provider.getFaqUrl", parameters, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> result, ParseException e) {
                if (e == null) {
                    // The reply map's "url" entry is cast straight to String and becomes the page
                    // that init loads.
                    faqUrl = (String) result.get("url");
                    init();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.k_network_check_network_status), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

}
