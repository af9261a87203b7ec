/*
 * Shows a dimmed, title-less confirmation dialog for one action on a booking: begin, end, cancel
 * or accept, chosen by the "reportCode" int extra. onCreate sets up the window. initViews reads
 * the booking and the code from the Intent, and bindTexts fills the texts and sets the cloud
 * function name and mode flags that onClick later reads. Confirming sends a Parse Cloud call; on
 * success the booking's extras are refreshed from the reply and returned with RESULT_OK, while
 * declining returns RESULT_CANCELED. The back key is ignored, so only the two buttons close the
 * dialog.
 */
package com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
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

import app.booking.BookingInfo;

import java.util.HashMap;

public class ReservationReport extends Activity {
    /**
     * Booking passed in as the "intentItem" parcelable; it must be present, since bindTexts reads
     * it and the success callback updates and returns it.
     */
    private BookingInfo detail;

    /**
     * Cloud function name chosen in bindTexts; onClick relies on it having been set there first.
     */
    private String functionName;
    private int reportCode;

    // view elements
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    // data for cloud-code
    private String reservationId;
    /**
     * Set only for the begin and end codes; sent as the "action" parameter so one function serves
     * both reports.
     */
    private String actionTime;
    /**
     * Each mode flag is set together with its value in bindTexts, and acceptEstimate and
     * cancelReservation are only ever set to true, so the flags decide which parameters onClick
     * sends.
     */
    private boolean isAcceptMode = false;
    private boolean acceptEstimate;
    private boolean isCancelMode = false;
    private boolean cancelReservation;

    // report codes
    private final int beginCode = 1;
    private final int endCode = 2;
    private final int cancelCode = 3;
    private final int acceptCode = 4;

    private void initViews() {
        Intent intent = getIntent();
        if (null != intent) {
            detail = intent.getParcelableExtra("intentItem");
            // A missing extra gives 0, which matches no code and falls to the default branch,
            // leaving all texts empty.
            reportCode = intent.getIntExtra("reportCode", 0);
        }

        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        negativeButton = (Button) findViewById(R.id.dialog_btn_negative);
        positiveButton = (Button) findViewById(R.id.dialog_btn_positive);
    }

    private void bindTexts() {
        // This value is what onClick sends under the "reservationId" key.
        this.reservationId = detail.getPhone();

        String title, message, positiveBtnText, negativeBtnText;
        switch (reportCode) {
            case beginCode:
                actionTime = "serviceBeginAt";
                title = "출근 보고하기";
                message = "한결케어와 고객님께 " +
                            "출근을 알립니다. 도착 하셨나요?";
                positiveBtnText = "도착하였습니다.";
                negativeBtnText = "아니요.";
                break;
            case endCode:
                actionTime = "serviceEndAt";
                title = "퇴근 보고하기";
                message = "수고하셨습니다. ^^ " +
                            "마무리 확인 잘 해주셨나요?";
                positiveBtnText = "퇴근하겠습니다.";
                negativeBtnText = "아니요.";
                break;
            case cancelCode:
                isCancelMode = true;
                cancelReservation = true;
                title = "취소하기";
                message = "취소하시면 이사를 진행할 수 없습니다.";
                positiveBtnText = "취소하겠습니다.";
                negativeBtnText = "아니요.";
                break;
            case acceptCode:
                isAcceptMode = true;
                acceptEstimate = true;
                title = "계약 확정";
                message = "고객과 이사를 진행하기로 결정하셨나요?";
                positiveBtnText = "네.계약하겠습니다.";
                negativeBtnText = "아니요.";
                break;
            // With an unknown code no mode flag is set and actionTime stays null, so the
            // service-time function would be called with a null action.
            default:
                title = "";
                message = "";
                positiveBtnText = "";
                negativeBtnText = "";
        }
        titleView.setText(title);
        messageView.setText(message);
        negativeButton.setText(negativeBtnText);
        positiveButton.setText(positiveBtnText);

        // decide the function name if it needs
        if (isAcceptMode || isCancelMode) {
            functionName = "provider.postReservation";
        } else {
            functionName = "postServiceTime";
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_btn_negative:
                setResult(Activity.RESULT_CANCELED);
                finish();

                break;
            case R.id.dialog_btn_positive:
                // The button turns blue and stops taking clicks while the call runs, so repeated
                // taps cannot send duplicate requests; the failure branch restores both.
                positiveButton.setTextColor(
                        ContextCompat.getColor(ReservationReport.this, R.color.myBlue));
                positiveButton.setClickable(false);

                HashMap<String, Object> params = new HashMap<>();
                params.put("reservationId", reservationId);
                // Accept is checked before cancel, and each code sets at most one flag, so only
                // one parameter set is built; for example, code 3 sends reservationId plus
                // isCancel=true.
                if (isAcceptMode) {
                    params.put("isAcceptEstimate", acceptEstimate);
                } else if (isCancelMode) {
                    params.put("isCancel", cancelReservation);
                } else {
                    params.put("action", actionTime);
                    // Fixed version string sent with every begin and end report.
                    params.put("version", "20180125");
                }
                ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> result, ParseException e) {
                        if (e == null) {
                            Intent intent = new Intent();

                            // update item
                            detail.setExtras(((HashMap<String, Object>) result.get("details")));

                            intent.putExtra("intentItem", detail);
                            // Boolean.TRUE.equals treats a missing or non-Boolean value as false,
                            // so the flag is only added for an explicit true.
                            if (Boolean.TRUE.equals(result.get("jumpToChatRoom"))) {
                                intent.putExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", true);
                            }

                            // The result is set before finish so the caller gets RESULT_OK with
                            // the updated booking.
                            setResult(RESULT_OK, intent);

                            switch (reportCode) {
                                case beginCode:
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_arrive_success), Toast.LENGTH_SHORT).show();
                                    break;
                                case endCode:
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_leave_success), Toast.LENGTH_SHORT).show();
                                    break;
                                case cancelCode:
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_cancel_success), Toast.LENGTH_SHORT).show();
                                    break;
                                case acceptCode:
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_accept_success), Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    // An unknown code still completes the call but shows a generic
                                    // try-later toast.
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_try_later), Toast.LENGTH_SHORT).show();
                                    break;
                            }

                            finish();
                        } else {
                            // On failure no result is set and the dialog stays open with the
                            // button re-enabled, so the user can retry.
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error2), Toast.LENGTH_SHORT).show();
                            positiveButton.setTextColor(
                                    ContextCompat.getColor(ReservationReport.this, R.color.myGrey));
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
        // A fresh LayoutParams replaces the window attributes to dim the screen behind at 70%; the
        // title feature request comes before setContentView, as Android requires.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.activity_dialog_reservation_report);

        initViews();
        bindTexts();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch events unconsumed by this activity.
        return false;
    }

    /**
     * Doing nothing keeps the back key from closing the dialog or setting a result.
     */
    @Override
    public void onBackPressed() {
        // just ignore
    }
}
