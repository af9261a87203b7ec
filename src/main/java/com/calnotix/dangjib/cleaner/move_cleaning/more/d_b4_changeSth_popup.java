package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Borderless popup activity; its only handled button closes it.
 */
public class d_b4_changeSth_popup extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131558510);
    }
    public void onClick(View view){
        switch (view.getId()){
            case 2131361992:
                finish();
                break;
        }
    }
}
