/*
 * Shows an FAQ page in a WebView whose address comes from the "provider.getFaqUrl" Parse Cloud
 * function with category "HC". onCreate only sets the layout and starts the request; the views are
 * bound, the page is loaded and the toolbar is set up inside the success callback, so those fields
 * stay null until the reply arrives. On failure a toast appears and the screen closes.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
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
    
    Toolbar toolbar;
    TextView titleText;
    
    WebView webView;
    
    /**
     * Sent as the "category" parameter of the FAQ request.
     */
    private final String serviceId = "HC";
    private String url;
    
    private class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps each followed link inside this WebView rather than passing it to another app.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
    
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.titleText);
        
        webView = findViewById(R.id.faqWebView);
        // url must already be set, which holds because loadFaqUrl calls init only after storing
        // it.
        webView.loadUrl(url);
        webView.setWebViewClient(new HelpWebViewClient());
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A fixed 100 percent text zoom keeps the system font size setting from rescaling the
        // page.
        webSettings.setTextZoom(100);
    }
    
    private void loadFaqUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", serviceId);
        
        ParseCloud.callFunctionInBackground("provider.getFaqUrl", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> response, ParseException e) {
                if (e == null) {
                    // The address is read from the reply's "url" key as a String.
                    url = (String) response.get("url");
                    
                    init();
                    setupToolbar();
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.faqLoadingError), Toast.LENGTH_SHORT).show();
                    // Closing here means the screen never stays open without a page address.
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
            case R.id.backButton:
                finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b4_help);
        loadFaqUrl();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        _StarterApplication app = (_StarterApplication) getApplication();
    }
    
}
