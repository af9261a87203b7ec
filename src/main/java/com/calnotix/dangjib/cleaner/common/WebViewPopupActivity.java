/*
 * Shows a web page in a sized popup window. onCreate reads the width, height, URL, cancelable flag
 * and an optional URL list from the launching Intent, sizes the inset container in dp, and adds a
 * WebBridgeFragment that carries the URL and the list as arguments. Back presses go to the
 * fragment first.
 */
package com.calnotix.dangjib.cleaner.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calnotix.dangjib.cleaner.R;

public class WebViewPopupActivity extends AppCompatActivity {
    private WebBridgeFragment fragment;

    @Override
    public void onBackPressed() {
        // super.onBackPressed, which can finish the activity, runs only when the fragment reports
        // that it did not handle the press.
        if (!fragment.handleBackPressed()) super.onBackPressed();
        fragment.onDestroyView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inset);

        Intent intent = new Intent(getIntent());
        // Width and height default to 0 when the extras are missing, which gives a zero-size
        // container.
        int width = intent.getIntExtra("width", 0);
        int height = intent.getIntExtra("height", 0);
        String URL = intent.getStringExtra("com.calnotix.dangjib.cleaner.URL");
        // Touching outside the window finishes the activity unless cancelable is passed as false.
        this.setFinishOnTouchOutside(intent.getBooleanExtra("cancelable", true));

        FrameLayout view = findViewById(R.id.inset);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Values are in dp and are scaled by screen density, e.g. 300 at density 2.0 gives 600
            // pixels; the int cast drops any fraction.
            params.width = (int) (width * getResources().getDisplayMetrics().density);
            params.height = (int) (height * getResources().getDisplayMetrics().density);
        } else {
            params = new ViewGroup.LayoutParams((int) (width * getResources().getDisplayMetrics().density), (int) (height * getResources().getDisplayMetrics().density));
        }
        view.setLayoutParams(params);

        Bundle arguments = new Bundle();
        arguments.putString("com.calnotix.dangjib.cleaner.URL", URL);
        arguments.putStringArrayList("com.calnotix.dangjib.cleaner.MULTIPLE", intent.getStringArrayListExtra("com.calnotix.dangjib.cleaner.MULTIPLE"));
        fragment = new WebBridgeFragment();
        fragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.inset, fragment);
        transaction.commit();
    }
}
