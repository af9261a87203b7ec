/*
 * A dialog-style screen that asks the cleaner to confirm either a start-of-service or an
 * end-of-service report for one reservation, then posts that report to a Parse cloud function. It
 * reads the reservation item and a report code from the launching intent, and initViews picks the
 * labels and cloud action name from that code. Confirming calls postServiceTime, copies the
 * returned details into the item and hands the item back with RESULT_OK; cancelling returns
 * RESULT_CANCELED. onCreate sets the window dimming and inflates the layout before initViews runs.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.reservation;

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
import java.util.Map;

import model.ReservationDetail2;

public class c_b1_RecentSchedule_DetailInformation_Report extends Activity {

    private TextView titleText;
    private TextView messageText;
    private TextView questionText;
    private Button cancelButton;
    private Button confirmButton;
    private ReservationDetail2 scheduleItem;
    /**
     * Taken from the "reportCode" extra: 1 selects the start report, 2 the end report, and any
     * other value matches neither branch in initViews.
     */
    private int reportType;
    private String reservationId;
    /**
     * Filled once in initViews according to reportType; actionName is later sent as the "action"
     * parameter of the cloud call.
     */
    private String reportTitle, reportMessage, reportQuestion, reportAnswerNo, reportConfirmText, actionName;
    private final int beginCode = 1;
    private final int endCode = 2;

    private void initViews(){
        titleText = findViewById(R.id.title_text);
        messageText = findViewById(R.id.message_text);
        questionText = findViewById(R.id.question_text);
        cancelButton = findViewById(R.id.cancel_button);
        confirmButton = findViewById(R.id.confirm_button);

        Intent intent = getIntent();
        if (intent != null) {
            // The same item is returned to the caller in the result intent after a successful
            // report.
            scheduleItem = (ReservationDetail2) intent.getSerializableExtra("intentItem");
            // Defaults to 0 when the extra is absent, so the labels and actionName are left null.
            reportType = getIntent().getIntExtra("reportCode", 0);
        }

        // Cached here so the confirm handler can send it without reading the item again.
        reservationId = scheduleItem.getReservationId();

        if(reportType == beginCode) {
            reportTitle = "출근 보고하기";
            reportMessage = "해피하우스와 고객님께";
            reportQuestion = "출근을 알립니다. 도착 하셨나요?";
            reportAnswerNo = "아니요.";
            reportConfirmText = "도착하였습니다.";
            actionName = "serviceBeginAt";


        } else if(reportType == endCode) {
           reportTitle = "퇴근 보고하기";
           reportMessage = "수고하셨습니다. ^^";
           reportQuestion = "마무리 확인 잘 해주셨나요?";
           reportAnswerNo = "아니요.";
           reportConfirmText = "퇴근하겠습니다.";
           actionName = "serviceEndAt";
        }

        // Applies the texts chosen above to the dialog's views and button labels.
        titleText.setText(reportTitle);
        messageText.setText(reportMessage);
        questionText.setText(reportQuestion);
        cancelButton.setText(reportAnswerNo);
        confirmButton.setText(reportConfirmText);

    }

    /**
     * Dispatches on the clicked view's id: confirm sends the report, cancel closes without one,
     * and other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_button:
                // Greying the button and making it unclickable blocks repeated submissions while
                // the background call runs; the failure branch restores both.
                confirmButton.setTextColor(Color.GRAY);
                confirmButton.setClickable(false);
                Map<String, Object> params = new HashMap<>();
                params.put("reservationId", reservationId);
                params.put("action", actionName);
                params.put("version", "20180125");
                // Runs the cloud function off the main thread with reservationId, action and
                // version; done() receives either the result map or an exception.
                ParseCloud.callFunctionInBackground("postServiceTime", params, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> result, ParseException e) {
                        if (e == null) {
                            // The server's "details" entry replaces the item's details, so the
                            // caller receives the updated reservation.
                            scheduleItem.setDetails((HashMap) result.get("details"));
                            Intent i = new Intent();
                            i.putExtra("intentItem", scheduleItem);
                            // Boolean.TRUE.equals treats a missing or non-Boolean "jumpToChatRoom"
                            // value as false, so the extra is added only on an explicit true.
                            if (Boolean.TRUE.equals(result.get("jumpToChatRoom"))) {
                                i.putExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", true);
                            }
                            // The result has to be set before finish() so the caller receives the
                            // item and the flag.
                            setResult(RESULT_OK, i);

                            // The toast follows the same report code; a code other than 1 or 2
                            // shows the reservation-cancelled message.
                            if (reportType == beginCode) {
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_msg_report_begin), Toast.LENGTH_SHORT).show();

                            } else if (reportType==endCode) {
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_msg_report_end), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_msg_reservation_cancelled), Toast.LENGTH_SHORT).show();
                            }
                            finish();

                        } else {
                            // On any error the user is told to check the connection and the button
                            // is re-enabled in the accent color so the report can be retried.
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_msg_check_connection), Toast.LENGTH_SHORT).show();
                            confirmButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                            confirmButton.setClickable(true);
                        }
                    }
                });
                break;
            case R.id.cancel_button:
                // No data is returned on cancel, only the result code.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //UI 생성
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams with FLAG_DIM_BEHIND and dimAmount 0.7 darkens the screen behind
        // this dialog by 70 percent.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.7f;

        getWindow().setAttributes(layoutParams);

        // The layout must be inflated before initViews, because its findViewById calls need these
        // views to exist.
        setContentView(R.layout.activity_recent_schedule_report);

        initViews();
    }


}
