/*
 * A dialog-styled activity asks the worker to confirm an arrival or departure report for one
 * reservation and, on confirmation, posts it to the Parse cloud function "postServiceTime".
 * onCreate dims the window behind and calls initViews, which reads the reservation item and report
 * code from the launching intent and picks the texts and the action value. onClick handles both
 * buttons. On success the reservation item is updated with the returned details and handed back as
 * the activity result; on failure the dialog stays open for a retry.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.calendar;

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

import model.ReservationDetail2;

public class b2_Fragment_scheduleCalendar_DetailInformation_Report extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A fresh LayoutParams with FLAG_DIM_BEHIND and dimAmount 0.7 (on the 0 to 1 scale)
		// darkens whatever is behind this dialog-like window.
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		layout.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layout.dimAmount = 0.7f;
		getWindow().setAttributes(layout);

		setContentView(R.layout.b2_dialog_message);

		initViews();
	}

	private TextView titleView, messageView, questionView;
	private Button yesButton, noButton;

	private ReservationDetail2 serviceItem;

	/**
	 * These codes must match the integer "reportCode" extra sent by the caller.
	 */
	private final int CODE_ARRIVAL = 1;	// 출근 보고하기
	private final int CODE_DEPARTURE = 2; // 퇴근 보고하기
	/**
	 * This defaults to 0 when the extra is absent. Zero matches neither case in initViews, so the
	 * texts and action stay null.
	 */
	private int reportCode;

	private String titleText, messageText, questionText, yesText, noText;
	private String reservationId, action;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.titleView);
		messageView = (TextView) findViewById(R.id.messageView);
		questionView = (TextView) findViewById(R.id.questionView);
		noButton = (Button) findViewById(R.id.noButton);
		yesButton = (Button) findViewById(R.id.yesButton);

		Intent intent = getIntent();
		if (intent != null) {
			// The item arrives under "intentItem" and is sent back under the same key in the
			// result intent.
			serviceItem = (ReservationDetail2) intent.getSerializableExtra("intentItem");
			reportCode = intent.getIntExtra("reportCode", 0);
		}

		// The reservation id is read once here and reused as the request parameter when the user
		// confirms.
		reservationId = serviceItem.getReservationId();

		// The report code picks the dialog texts and the action name sent to the server,
		// "serviceBeginAt" for arrival and "serviceEndAt" for departure.
		switch (reportCode) {
			case CODE_ARRIVAL:
				titleText = "\uCD9C\uADFC \uBCF4\uACE0\uD558\uAE30";
				messageText = "\uC608\uC2DC\uD558\uC6B0\uC2A4\uC640 \uACE0\uAC1D\uB2D8\uAED8";
				questionText = "\uCD9C\uADFC\uC744 \uC54C\uB9BD\uB2C8\uB2E4. \uB3C4\uCC29 \uD558\uC168\uB098\uC694?";
				noText = "아니요.";
				yesText = "도착하였습니다.";
				action = "serviceBeginAt";
				break;

			case CODE_DEPARTURE:
				titleText = "\uD1F4\uADFC \uBCF4\uACE0\uD558\uAE30";
				messageText = "\uC218\uACE0\uD558\uC168\uC2B5\uB2C8\uB2E4. ^^";
				questionText = "마무리 확인 잘 해주셨나요?";
				noText = "아니요.";
				yesText = "퇴근하겠습니다.";
				action = "serviceEndAt";
				break;
		}

		titleView.setText(titleText);
		messageView.setText(messageText);
		questionView.setText(questionText);
		noButton.setText(noText);
		yesButton.setText(yesText);
	}

	/**
	 * This click handler serves both buttons and dispatches on the view id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.noButton:
				// Declining sends nothing to the server and returns RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.yesButton:

				// Greying out and disabling the button blocks a second tap from sending a
				// duplicate request while the call is pending. The failure branch undoes this.
				yesButton.setTextColor(Color.GRAY);
				yesButton.setClickable(false);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("reservationId", reservationId);
				params.put("action", action);
				// A fixed version string is sent with every request.
				params.put("version", "20180125");

				ParseCloud.callFunctionInBackground("postServiceTime", params, new FunctionCallback<HashMap<String, Object>>() {
					@Override
					public void done(final HashMap<String, Object> object, ParseException e) {
						if (e == null) {

							// The returned "details" map replaces the item's details, so the
							// caller gets the updated reservation back.
							serviceItem.setDetails((HashMap<String, Object>) object.get("details"));

							Intent intent = new Intent();
							intent.putExtra("intentItem", serviceItem);

							// Boolean.TRUE.equals treats a missing or non-Boolean value as false,
							// so the chat-room extra is added only on an explicit true.
							if (Boolean.TRUE.equals(object.get("jumpToChatRoom"))) {
								intent.putExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", true);
							}
							// The result must be set before finish() so the caller receives it.
							setResult(Activity.RESULT_OK, intent);

							switch (reportCode) {
								case CODE_ARRIVAL:
									Toast.makeText(getApplicationContext(),
											getString(R.string.message_reportArrive), Toast.LENGTH_SHORT).show();
									break;
								case CODE_DEPARTURE:
									Toast.makeText(getApplicationContext(),
											getString(R.string.message_reportDeparture), Toast.LENGTH_SHORT).show();
									break;
								// Any code other than 1 or 2 gets the generic message.
								default:
									Toast.makeText(getApplicationContext(),
											getString(R.string.message_reportDefault), Toast.LENGTH_SHORT).show();
									break;
							}

							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.message_loadingFailed), Toast.LENGTH_SHORT).show();

							// Restoring the accent colour and clickability lets the user retry.
							// The activity stays open with no result set.
							yesButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
							yesButton.setClickable(true);
						}
					}
				});

				break;
		}
	}

}
