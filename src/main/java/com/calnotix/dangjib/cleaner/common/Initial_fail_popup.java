/*
 * Popup shown when InitialActivity's server calls fail. onClick acts on two button ids: home
 * closes every activity in the task, and retry closes them and then starts a fresh InitialActivity
 * so the launch flow runs again.
 */
package com.calnotix.dangjib.cleaner.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.calnotix.dangjib.cleaner.R;

public class Initial_fail_popup extends Activity {

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                finish();
                ActivityCompat.finishAffinity(this);
                break;

            case R.id.btn_retry:
                finish();
                ActivityCompat.finishAffinity(this);
                // getBaseContext is still usable here after finish and finishAffinity, since those
                // only schedule the close.
                Intent intent = new Intent(getBaseContext(), InitialActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_main_close);
    }
}
