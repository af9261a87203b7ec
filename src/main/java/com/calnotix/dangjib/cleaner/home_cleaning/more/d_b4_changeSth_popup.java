/*
 * Shows a static content layout in a window without a title bar and closes when its close button
 * is clicked.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calnotix.dangjib.cleaner.R;

public class d_b4_changeSth_popup extends Activity {
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_d_b4_more_content);
    }
    
}
