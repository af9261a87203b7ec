/*
 * Shows an app information screen with a version label and buttons to chat with the operator, open
 * the app's website, or close the screen. Views are looked up once in onCreate. onClick turns a
 * tapped button orange with white text before leaving the screen. onResume resets both buttons to
 * grey, so the highlight lasts only until the user comes back.
 */
package com.calnotix.dangjib.cleaner.champagne.others;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;

import app.booking.BaseToolbarActivity;

public class DangjibInfo extends BaseToolbarActivity{

    private Button chatButton;
   private Button urlButton;
    /**
     * Runs right after super.onCreate; the lookups assume the layout from getLayoutId is already
     * the content view by then.
     */
    private void init() {
        chatButton = (Button) findViewById(R.id.activity_dangjib_menu_btn_1);
        urlButton = (Button) findViewById(R.id.activity_dangjib_menu_btn_3);
        TextView versionView = (TextView) findViewById(R.id.activity_dangjib_info_text_version);
        // The version is a fixed literal here, so the label always reads "ver. 3.6.2" whatever the
        // installed build is.
        versionView.setText(String.format("ver. %s",  "3.6.2"));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dangjib_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onClick(View v) {
        // The click goes to the base class first; the ids below are handled afterwards.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.activity_dangjib_menu_btn_1:
                chatButton.setBackgroundResource(R.drawable.z_btn_orange);
                chatButton.setTextColor(ContextCompat.getColor(this, R.color.font_white));
                // With CLEAR_TOP plus SINGLE_TOP, an existing chat room in the task is brought
                // forward and given this intent instead of a second copy being stacked; the extra
                // picks the "Operator" room.
                Intent intent = new Intent(this, ChattingRoomActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.calnotix.dangjib.cleaner.chatRoom", "Operator");
                startActivity(intent);
                break;

            case R.id.activity_dangjib_menu_btn_4:
                finish();
                break;

            case R.id.activity_dangjib_menu_btn_3:
                urlButton.setBackgroundResource(R.drawable.z_btn_orange);
                urlButton.setTextColor(ContextCompat.getColor(this, R.color.font_white));
                // ACTION_VIEW hands the site URI from resources to whichever installed app handles
                // it, usually a browser.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_info_site_uri))));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final _StarterApplication app = (_StarterApplication) getApplication();
        // Restores the neutral colours set aside by a tap in onClick, so both buttons look
        // untouched on every return.
        chatButton.setBackgroundResource(R.drawable.z_btn_grey);
        chatButton.setTextColor(ContextCompat.getColor(this, R.color.font_dark_grey));

        urlButton.setBackgroundResource(R.drawable.z_btn_grey);
        urlButton.setTextColor(ContextCompat.getColor(this, R.color.font_dark_grey));
    }

}
