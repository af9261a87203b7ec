/*
 * Shows the change-password layout with a toolbar whose back arrow closes the screen. onCreate
 * inflates the layout, init looks up the toolbar and title view, and setToolbar installs the
 * toolbar as the action bar with the up arrow on. onOptionsItemSelected then finishes the activity
 * when that arrow is tapped.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calnotix.dangjib.cleaner.R;

public class d_b4_changepw extends AppCompatActivity {

    TextView txtTitle;

    Toolbar toolbar;

    /**
     * Must run after init, which looks up toolbar. The empty title keeps the activity label off
     * the bar.
     */
    private void setToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        txtTitle = findViewById(R.id.txtTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_01_5_changepw);

        init();
        setToolbar();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow turned on in setToolbar; finishing returns to the
            // previous screen, while every other item goes to the default handling.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
