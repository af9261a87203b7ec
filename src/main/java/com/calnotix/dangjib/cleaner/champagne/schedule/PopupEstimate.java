/*
 * Shows a dimmed confirmation dialog, reusing the reservation report layout, for setting the date
 * in the "curDate" extra as a holiday. onCreate configures the window, initViews reads the date
 * and finds the views, and bindTexts sets fixed texts. Confirming calls the
 * provider.postProviderSchedule cloud function and finishes with RESULT_OK on success. Declining
 * finishes with RESULT_CANCELED, and a failed call leaves the dialog open for a retry.
 */
package com.calnotix.dangjib.cleaner.champagne.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;

import java.util.HashMap;

public class PopupEstimate extends Activity {

    // view elements
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    // data for cloud code
    private String scheduleDate;

    private void initViews() {
        Intent intent = getIntent();
        if(null != intent) {
            scheduleDate = intent.getStringExtra("curDate");
        }

        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        negativeButton = (Button) findViewById(R.id.dialog_btn_negative);
        positiveButton = (Button) findViewById(R.id.dialog_btn_positive);
    }

    private void bindTexts() {
        titleView.setText("휴일로 설정하기");
        messageView.setText("휴일로 설정하실 경우 해당일의 견적이 모두 자동 취소됩니다. 휴일로 설정하시겠습니까?");
        negativeButton.setText("아니요.");
        positiveButton.setText("휴일로 설정하겠습니다.");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_btn_negative:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.dialog_btn_positive:
                // The button turns blue and stops taking clicks while the call runs, which
                // prevents duplicate requests; the failure branch restores grey and clickability.
                positiveButton.setTextColor(
                        ContextCompat.getColor(PopupEstimate.this, R.color.myBlue));
                positiveButton.setClickable(false);

                HashMap<String, Object> params = new HashMap<>();
                params.put("scheduleDate", scheduleDate);
                // Fixed availableState value sent with every request from this dialog.
                params.put("availableState", 4);
                ParseCloud.callFunctionInBackground("provider.postProviderSchedule", params, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> result, ParseException e) {
                        if (e == null) {
                            // The result is set before finish so the caller receives RESULT_OK.
                            Toast.makeText(PopupEstimate.this, getString(R.string.toast_success_update), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // No result is set here and the dialog remains, so the user can
                            // confirm again or decline.
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error2), Toast.LENGTH_SHORT).show();
                            positiveButton.setTextColor(
                                    ContextCompat.getColor(PopupEstimate.this, R.color.myGrey));
                            positiveButton.setClickable(true);
                        }
                    }
                });

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // custom dialog settings
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replacing the window attributes dims the screen behind the dialog at 70%; the title
        // feature request must come before setContentView.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.activity_dialog_reservation_report);

        initViews();
        bindTexts();
    }
}
