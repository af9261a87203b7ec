/*
 * Shows a help hub with a back button, a button that opens the FAQ address from string resources
 * in whatever app handles web links, and a button that opens the chat room addressed to
 * "Operator". onCreate inflates the layout, binds the views in init and only then sets up the
 * toolbar, which needs the bound toolbar. Clicked buttons take a pressed look, and onResume
 * switches them back each time the screen returns.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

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
    
    Toolbar toolbar;
    TextView titleText;
    
    Button chattingButton;
    Button helpButton;
    
    private void setupToolbar() {
        // An empty title keeps the action bar from showing the activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }
    
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.titleText);
        chattingButton = findViewById(R.id.c_b4_chatting);
        helpButton = findViewById(R.id.c_b4_help);
        
        TextView versionText = findViewById(R.id.versionText);
        // The version shown is a fixed literal, not read from the installed package.
        versionText.setText(String.format("ver. %s", "3.6.2"));
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            
            case R.id.c_b4_help:
                helpButton.setBackgroundResource(R.drawable.rectangle_rounded_corner_item_pressed);
                helpButton.setTextColor(getResources().getColor(R.color.white));
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faqURL))));
                break;
            
            case R.id.c_b4_chatting:
                chattingButton.setBackgroundResource(R.drawable.rectangle_rounded_corner_item_pressed);
                chattingButton.setTextColor(getResources().getColor(R.color.white));
                // With CLEAR_TOP plus SINGLE_TOP, a chat room already in the task is reused and
                // the screens above it are closed; it gets this intent through onNewIntent instead
                // of being recreated, and the extra names the room.
                startActivity(new Intent(this, ChattingRoomActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.calnotix.dangjib.cleaner.chatRoom", "Operator"));
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b4_dangjib);
        init();
        setupToolbar();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        _StarterApplication app = (_StarterApplication) getApplication();
        
        // Undoes the pressed style set in onClick, so both buttons look released after returning
        // from the FAQ or chat screen.
        chattingButton.setBackgroundResource(R.drawable.rectangle_rounded_corner_item_release);
        chattingButton.setTextColor(getResources().getColor(R.color.blackColor));
        helpButton.setBackgroundResource(R.drawable.rectangle_rounded_corner_item_release);
        helpButton.setTextColor(getResources().getColor(R.color.blackColor));
    }
    
}
