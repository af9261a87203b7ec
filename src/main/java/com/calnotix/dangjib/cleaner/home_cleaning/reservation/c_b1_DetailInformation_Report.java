/*
 * Dialog-styled screen that confirms an arrival or departure report for one reservation. The
 * caller passes the reservation as "intentItem" and a reportCode of 1 or 2, and init picks the
 * texts and the action key from that code. Pressing confirm disables the button and calls the
 * postServiceTime cloud function. On success, the updated item and an optional jumpToChatRoom flag
 * are returned with RESULT_OK and the screen finishes; on failure, the button is enabled again.
 * The close button finishes without setting a result, which the caller receives as canceled.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.reservation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import reservation.ReservationItem;

public class c_b1_DetailInformation_Report extends Activity{

    private TextView titleView, reportTV, questionTV;
    private Button closeBtn, sure_btn;
    private String reservationId, actionKey;
    private String titleTxt, reportTxt, questionTxt, cancelTxt, sureTxt;
    /**
     * Must match the request codes that c_b1_DetailInformation sends as reportCode.
     */
    private final int CODE_ARRIVAL = 1;
    private final int CODE_DEPARTURE = 2;
    private int reportCode;
    private ReservationItem intentItem;

    /**
     * For a code other than 1 or 2, the switch leaves every text and actionKey null, so the views
     * get null text.
     */
    private void init() {
        titleView = findViewById(R.id.txt_title);
        reportTV = findViewById(R.id.txt_report);
        questionTV = findViewById(R.id.txt_question);
        closeBtn = findViewById(R.id.btn_close);
        sure_btn = findViewById(R.id.btn_sure);
        final Intent intent = getIntent();

        if (intent != null) {
            intentItem = (ReservationItem) intent.getSerializableExtra("intentItem");
            reportCode = intent.getIntExtra("reportCode", 0);
        }
        reservationId = intentItem.getReservationId();
        switch (reportCode) {
            case CODE_ARRIVAL:
                titleTxt = "출근 보고하기";
                reportTxt = "해피케어와 고객님께";
                questionTxt = "출근을 알립니다. 도착 하셨나요?";
                cancelTxt = "아니요.";
                sureTxt = "도착하였습니다.";
                // actionKey is sent as the "action" parameter of postServiceTime.
                actionKey = "serviceBeginAt";
                break;
            case CODE_DEPARTURE:
                titleTxt = "퇴근 보고하기";
                reportTxt = "수고하셨습니다. ^^";
                questionTxt = "마무리 확인 잘 해주셨나요?";
                cancelTxt = "아니요.";
                sureTxt = "퇴근하겠습니다.";
                actionKey = "serviceEndAt";
                break;
            default:
                break;
        }
        titleView.setText(titleTxt);
        reportTV.setText(reportTxt);
        questionTV.setText(questionTxt);
        closeBtn.setText(cancelTxt);
        sure_btn.setText(sureTxt);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Greying the button and making it unclickable blocks a second request while the
                // first is in flight; the failure branch restores both.
                sure_btn.setTextColor(Color.GRAY);
                sure_btn.setClickable(false);
                HashMap<String, Object> parms = new HashMap<>();
                parms.put("reservationId", reservationId);
                parms.put("action", actionKey);
                parms.put("version", "20180125");

                ParseCloud.callFunctionInBackground("postServiceTime", parms, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> response, ParseException exception) {
                        if (exception == null) {
                            // Each response field is applied only when present, so a missing field
                            // keeps the item's earlier value. reportProgress is parsed from its
                            // string form, so a value of 2 or "2" both become 2.
                            Object reportProgress = response.get("reportProgress");
                            if (reportProgress != null) {
                                intentItem.setReportProgress(Integer.parseInt(reportProgress.toString()));
                            }

                            Object reportButtonText = response.get("reportButtonText");
                            if (reportButtonText != null) {
                                intentItem.setActionButtonText(reportButtonText.toString());
                            }
                            Intent intent = new Intent();
                            intent.putExtra("intentItem", intentItem);

                            // Boolean.TRUE.equals gives false for a missing or non-boolean value,
                            // so the extra is added only for an actual true.
                            if (Boolean.TRUE.equals(response.get("jumpToChatRoom"))) {
                                intent.putExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", true);
                            }

                            // The result is set before finish so that the caller's
                            // onActivityResult receives the updated item.
                            setResult(Activity.RESULT_OK, intent);
                            switch (reportCode) {
                                case CODE_ARRIVAL:
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_arrived_time_reported), Toast.LENGTH_SHORT).show();
                                    break;
                                case CODE_DEPARTURE:
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_deptted_reported), Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getApplicationContext(), getString(R.string.common_msg_success), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(),getString(R.string.request_failed),Toast.LENGTH_SHORT).show();
                            sure_btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_line_yellow));
                            sure_btn.setClickable(true);
                        }
                    }
                });
                break;

            case R.id.btn_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets fresh window attributes that dim whatever lies behind this screen by 0.7.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.p_01_1_2_tapreport);
        init();
    }
}
