/*
 * A support screen that shows a version label, opens an in-app chat room named "Operator", and
 * opens a support web page in an external viewer. Tapping either button switches it to a dark
 * highlighted style before leaving the screen. onResume restores the default style on both
 * buttons, so the highlight is gone when the user comes back. init must run before onResume,
 * because onResume uses the button fields.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;

public class c_b4_dangjib extends AppCompatActivity {

    // Toolbar
    Toolbar toolbar;
    TextView titleText;

    Button operatorButton;
    Button websiteButton;

    private void setupToolbar() {

        toolbar.setTitle("");

        setSupportActionBar(toolbar);
    }

    private void init() {

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_with_back);
        titleText = (TextView) findViewById(R.id.toolbar_title);

        operatorButton = (Button) findViewById(R.id.button_operator);
        websiteButton = (Button) findViewById(R.id.button_website);

        final TextView versionText = (TextView) findViewById(R.id.text_version);
        // The version text is a fixed literal, shown as "ver. 3.6.2". It is not read from the
        // package info.
        versionText.setText(String.format("ver. %s", "3.6.2"));

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_go_to_back:
                finish();
                break;
            case R.id.button_operator:

                operatorButton.setBackgroundResource(R.drawable.border_dark_gray_background_black);
                operatorButton.setTextColor(getResources().getColor(R.color.white));

                // With CLEAR_TOP plus SINGLE_TOP, an existing ChattingRoomActivity in the task is
                // brought forward and receives the intent through onNewIntent, and any activities
                // above it are finished. Otherwise a new instance starts.
                Intent intent = new Intent(this, ChattingRoomActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.calnotix.dangjib.cleaner.chatRoom", "Operator");
                startActivity(intent);

                break;
            case R.id.button_website:

                websiteButton.setBackgroundResource(R.drawable.border_dark_gray_background_black);
                websiteButton.setTextColor(getResources().getColor(R.color.white));

                // The URL comes from a string resource. ACTION_VIEW hands it to whichever app
                // handles it, and if no app handles it, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.move_clean_dangjib_url_support))));

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_clean_activity_dangjib);

        init();
        setupToolbar();
    }

    /**
     * Runs after onCreate too, so this is also where both buttons first get their default style.
     */
    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = ((_StarterApplication) getApplication());

        operatorButton.setBackgroundResource(R.drawable.border_dark_gray_box);
        operatorButton.setTextColor(getResources().getColor(R.color.btn_text_green));
        websiteButton.setBackgroundResource(R.drawable.border_dark_gray_box);
        websiteButton.setTextColor(getResources().getColor(R.color.btn_text_green));
    }
}
