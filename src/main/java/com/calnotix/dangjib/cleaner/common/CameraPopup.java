/*
 * Fills the four popup views from the intent: each text comes from the server's popupContents when
 * present and non-empty, otherwise from the string array chosen by serviceCode, and a view whose
 * text ends up empty is hidden.
 */
package com.calnotix.dangjib.cleaner.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.dangjib.cleaner.R;

/**
 * CameraActivity's notice. Extras: serviceCode (0 bad request, 1 second recognition failure,
 * 2 repeated failure, 3 no camera, 4 camera released, 5 network error) and popupContents (title,
 * contentFirst, contentSecond, buttonText from the server; missing entries take the code's text).
 * The button closes it with RESULT_OK.
 */
public class CameraPopup extends AppCompatActivity {
    /**
     * Indexed by serviceCode, so the order must match the codes; each array holds title, first and
     * second content and button text in that order.
     */
    private static final int[] DEFAULT_CONTENTS = {R.array.camera_popup_0, R.array.camera_popup_1,
            R.array.camera_popup_2, R.array.camera_popup_3, R.array.camera_popup_4, R.array.camera_popup_5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_popup);
        int serviceCode = getIntent().getIntExtra("serviceCode", 0);
        String[] contents = getIntent().getStringArrayExtra("popupContents");
        // A code outside 0 to 5 falls back to the code-0 texts.
        String[] defaults = getResources().getStringArray(
                DEFAULT_CONTENTS[serviceCode >= 0 && serviceCode < DEFAULT_CONTENTS.length ? serviceCode : 0]);
        int[] views = {R.id.popupTitle, R.id.popupContentFirst, R.id.popupContentSecond, R.id.popupButton};
        for (int i = 0; i < views.length; i++) {
            String text = contents != null && i < contents.length && !TextUtils.isEmpty(contents[i]) ? contents[i] : defaults[i];
            TextView view = findViewById(views[i]);
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        Button button = findViewById(R.id.popupButton);
        // Only this button sets RESULT_OK; leaving by back keeps the default RESULT_CANCELED.
        button.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
