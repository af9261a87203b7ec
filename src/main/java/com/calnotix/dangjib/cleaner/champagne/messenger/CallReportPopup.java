/*
 * A dialog-style activity that offers phone calls, with text and button actions chosen by the
 * serviceCode extra. setupViews reads the extra and picks the texts and two click listeners for
 * the "progressing" or "finished" case. It then applies them to the views in one place. Any other
 * code leaves every text and listener null, so the buttons show no text and do nothing.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.R;

public class CallReportPopup extends Activity {

    // UI
    private TextView           titleView, bodyView, footerView;
    private Button             primaryButton, secondaryButton;
    private RelativeLayout     overlayLayout;

    // 필드
    private String serviceCode;
    /**
     * Set only inside the switch; they stay null for an unknown serviceCode.
     */
    private String titleText, bodyText, footerText;
    private String primaryButtonText, secondaryButtonText;
    /**
     * Read from the intent when the customer button is clicked, not when the popup opens.
     */
    private String consumerPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call_report);

        // 팝업 바깥, 터치해도 종료되지 않도록 막기
        setFinishOnTouchOutside(false);

        // 팝업의 너비를 폰의 width 사이즈로 늘리기
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Display width in pixels, written into the window's layout attributes.
        int width = windowManager.getDefaultDisplay().getWidth();
        getWindow().getAttributes().width = width;
        // A transparent window background leaves only the dialog layout's own background visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setupViews();
    }

    private void setupViews() {
        Intent intent = getIntent();
        serviceCode = intent.getStringExtra("serviceCode");

        // A switch on a null String throws NullPointerException, so a missing extra becomes an
        // empty string and falls to default.
        if (TextUtils.isEmpty(serviceCode)) serviceCode = "";

        titleView    = findViewById(R.id.title);
        bodyView     = findViewById(R.id.body);
        footerView   = findViewById(R.id.footer);
        primaryButton   = findViewById(R.id.primary_button);
        secondaryButton = findViewById(R.id.secondary_button);
        overlayLayout   = findViewById(R.id.overlayLayout);

        View.OnClickListener secondaryButtonOCL = null;
        View.OnClickListener primaryButtonOCL   = null;

        switch(serviceCode) {
            case "progressing":
                // 서비스 진행시
                titleText           = "전화하기";
                bodyText            = "길 찾기, 기타 문의는 회사로 전화주세요.";
                footerText          = "잦은 전화는 불만으로 이어집니다.";
                secondaryButtonText = "고객님";
                primaryButtonText   = "당신의집사";

                // The overlay is visible only in the progressing case; onClick closes the popup
                // when given a view with the overlay's id.
                overlayLayout.setVisibility(View.VISIBLE);

                secondaryButtonOCL = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        consumerPhoneNumber = intent.getStringExtra("consumerPhonenumber");
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + consumerPhoneNumber)));
                    }
                };

                primaryButtonOCL = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials from the support_tel string resource, the same target as the
                        // finished case's primary button.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.support_tel))));
                    }
                };

                break;
            case "finished":
                // 서비스 종료시
                titleText           = "전화하기";
                bodyText            = "청소가 완료된 고객님입니다.";
                footerText          = "문의는 회사로 전화주세요.";
                secondaryButtonText = "닫기";
                primaryButtonText   = "당신의집사";

                // INVISIBLE hides the overlay but keeps its space; in this case the secondary
                // button is what closes the popup.
                overlayLayout.setVisibility(View.INVISIBLE);

                secondaryButtonOCL = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };

                primaryButtonOCL = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.support_tel))));
                    }
                };

                break;
            default:
                break;
        }

        // Applied after the switch so both cases share one path to the views; unknown codes pass
        // null texts and listeners.
        titleView.setText(titleText);
        bodyView.setText(bodyText);
        footerView.setText(footerText);
        secondaryButton.setText(secondaryButtonText);
        primaryButton.setText(primaryButtonText);

        secondaryButton.setOnClickListener(secondaryButtonOCL);
        primaryButton.setOnClickListener(primaryButtonOCL);
    }

    /**
     * Closes only for a view whose id is the overlay's. It is public with a single View parameter,
     * the signature a layout android:onClick attribute requires.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.overlayLayout) {
            finish();
        }
    }
}
