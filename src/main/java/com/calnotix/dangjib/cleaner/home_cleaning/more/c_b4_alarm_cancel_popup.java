/*
 * Shows a popup window with no title bar from the activity_popup_alarm_cancel layout. Only the
 * btn_cancel button closes it.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.calnotix.dangjib.cleaner.R;

/**
 * 예약된 취소 Alarm에 대해 동작을 정의하는 Class
 * */
public class c_b4_alarm_cancel_popup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_popup_alarm_cancel);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super skips Activity's default touch handling, which can
        // finish the activity on a touch outside the window.
        return false;
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
        }
    }
}
