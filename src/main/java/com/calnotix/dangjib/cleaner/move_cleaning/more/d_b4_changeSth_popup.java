/*
 * Shows a popup without a title bar, built from the mc_popup_change_info layout; its close button
 * finishes it, and no other view id is handled.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calnotix.dangjib.cleaner.R;

public class d_b4_changeSth_popup extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mc_popup_change_info);
    }
    public void onClick(View view){
        switch (view.getId()){
            case R.id.mc_popup_close:
                finish();
                break;
        }
    }
}
