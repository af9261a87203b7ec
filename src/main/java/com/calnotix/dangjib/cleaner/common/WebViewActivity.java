/*
 * Hosts a WebBridgeFragment in R.id.frameLayout, copying the URL and MULTIPLE extras from the
 * intent into the fragment's arguments under the same keys. Back presses go to the fragment first.
 */
package com.calnotix.dangjib.cleaner.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.dangjib.cleaner.R;

import java.util.ArrayList;

public class WebViewActivity extends AppCompatActivity {
    private WebBridgeFragment webFragment;

    @Override
    public void onBackPressed() {
        // handleBackPressed returning false means the fragment did not use the press, so the
        // default back handling closes the activity.
        if (!webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
        webFragment.onDestroyView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webFragment = WebBridgeFragment.newInstance();
        Bundle args = new Bundle();
        String url = getIntent().getStringExtra("com.calnotix.dangjib.cleaner.URL");
        // The MULTIPLE list may be absent, and then null is passed on to the fragment as it is.
        ArrayList<String> multiple = getIntent().getStringArrayListExtra("com.calnotix.dangjib.cleaner.MULTIPLE");
        args.putString("com.calnotix.dangjib.cleaner.URL", url);
        args.putStringArrayList("com.calnotix.dangjib.cleaner.MULTIPLE", multiple);

        webFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, webFragment).commit();

    }
}
