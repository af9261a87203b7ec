/*
 * Shows a provider's profile and handles logout and upgrade requests. The profile arrives as the
 * "intentItem" Parcelable extra, which OthersMainFragment puts on the intent. onCreate calls init,
 * which reads the extra and looks up views, then bindProviderInfo, which fills them; the order
 * matters because binding uses both. Logout shows a loading dialog and calls LogOutUtils. On
 * failure it shows an error dialog. On success it finishes every activity in
 * MainActivity.activities, clears the stored session and provider data, and opens InitialActivity.
 */
package com.calnotix.dangjib.cleaner.champagne.others;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.session.LogOutUtils;

import com.parse.DParse;
import com.parse.GetFileCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProviderInformation;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.move_cleaning.more.d_b4_changeSth_popup;

import app.booking.BaseToolbarActivity;
import app.booking.AppDialogBuilder;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MyInfo extends BaseToolbarActivity{
    /**
     * Filled only from the launching intent; bindProviderInfo reads it without a null check, so
     * the extra must be present.
     */
    private DayBaseProviderInformation providerInfo;

    private ImageView profileImage;
    private TextView nameView;
    private TextView career;
    private TextView introView;
    private TextView phoneView;
    private TextView service;
    private TextView actingArea;

    private Button serviceButton;
    private Button dealerButton;
    private View serviceDivider;
    private View dealerDivider;

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key "intentItem" must match the one the launcher uses when it puts the provider
            // on the intent.
            providerInfo = intent.getParcelableExtra("intentItem");
        }
        profileImage = (ImageView) findViewById(R.id.activity_my_info_image);
        nameView = (TextView) findViewById(R.id.activity_my_info_value_name);
        introView = (TextView) findViewById(R.id.activity_my_info_introduce);
        phoneView = (TextView) findViewById(R.id.activity_my_info_value_phone);
        service = (TextView) findViewById(R.id.activity_my_info_value_service);
        career = (TextView) findViewById(R.id.activity_my_info_value_career);
        actingArea = (TextView) findViewById(R.id.activity_my_info_value_actingArea);

        serviceButton = (Button) findViewById(R.id.activity_my_info_button_service);
        dealerButton = (Button) findViewById(R.id.activity_my_info_button_dealer);
        serviceDivider = findViewById(R.id.activity_my_info_divider_1);
        dealerDivider = findViewById(R.id.activity_my_info_divider_2);
    }

    private void bindProviderInfo() {
        nameView.setText(providerInfo.getUserFullName());
        // With no long introduction the intro view is removed from the layout instead of being
        // left empty.
        if (providerInfo.getIntroduceLong() != null) {
            introView.setText(providerInfo.getIntroduceLong());
        } else {
            introView.setVisibility(View.GONE);
        }
        phoneView.setText(providerInfo.getPhone());
        service.setText(providerInfo.getService());
        actingArea.setText(providerInfo.getActingArea());
        career.setText(providerInfo.getCareer());
        // A provider whose class name is exactly "DayBaseProviderInformation" never sees the
        // service upgrade button or its divider.
        if (providerInfo.getClassName().equals("DayBaseProviderInformation")) {
            serviceButton.setVisibility(View.GONE);
            serviceDivider.setVisibility(View.GONE);
        }
        // Providers that are already dealers have the dealer upgrade button and its divider
        // hidden.
        if (providerInfo.getIsDealer()) {
            dealerButton.setVisibility(View.GONE);
            dealerDivider.setVisibility(View.GONE);
        }
        // The photo is optional; when present it is fetched in the background and the layout's
        // default image stays until it arrives.
        if (providerInfo.getProfileImage() != null) {
            providerInfo.getProfileImage().getFileInBackground(new GetFileCallback() {
                @Override
                public void done(File file, ParseException e) {
                    // A null file means the download failed; the image stays unchanged, and the
                    // same happens if decoding throws.
                    if (file != null) {
                        // try-with-resources closes the file stream once the drawable has been
                        // decoded from it.
                        try (FileInputStream stream = new FileInputStream(file)) {
                            profileImage.setImageDrawable(Drawable.createFromStream(stream, null));
                        } catch (IOException ex) {
                            // IGNORE
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        bindProviderInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        final _StarterApplication app = (_StarterApplication) getApplication();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.activity_my_info_button_logout:
                // The loading dialog is shown before logout starts and is dismissed in the
                // callback whatever the outcome.
                final MaterialDialog alert = new AppDialogBuilder(this)
                        .content(R.string.k_rogout_diaylog_loading)
                        .show();

                LogOutUtils.logOutWithCallback(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {

                        alert.dismiss();
                        if (e != null) {
                            // The failure dialog is posted to the UI thread because the dialog is
                            // built inside the logout callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new MaterialDialog.Builder(MyInfo.this)
                                            .content(R.string.app_not_connected_install_app)
                                            .positiveText(R.string.ACCEPT_TEXT)
                                            .show();
                                }
                            });
                        } else {
                            // The success steps are posted to the main looper, so toasts,
                            // finishing activities and the new start all run on the UI thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyInfo.this, getString(R.string.app_log_out_success), Toast.LENGTH_SHORT).show();
                                    // Finishes each activity recorded in MainActivity's list, so
                                    // the back stack does not return into the signed-in screens.
                                    for (int i = 0; i < MainActivity.activities.size(); i++) {
                                        MainActivity.activities.get(i).finish();
                                    }
                                    // Session and provider data are cleared before InitialActivity
                                    // starts, so the next screen begins signed out.
                                    DParse.ParseUser.clearUserSession();
                                    DParse.ProviderInfo.clearProviderInfo();
                                    Intent intent = new Intent(MyInfo.this, InitialActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }
                });
                break;

            // All three upgrade-style buttons open the same upgrade popup.
            case R.id.activity_my_info_button_time_based_service:
            case R.id.activity_my_info_button_service:
            case R.id.activity_my_info_button_dealer:
                Intent intent1 = new Intent(MyInfo.this, d_b4_changeSth_popup.class);
                startActivity(intent1);
                break;

            default:
                // Ids not handled here go to the base class; the logout and popup cases never
                // reach it.
                super.onClick(v);
                break;
        }
    }

}
