/*
 * Shows the signed-in provider's own profile (name, service, acting area, phone and photo) from
 * the "intentItem" parcelable, and offers change and sign-out buttons. onCreate runs init,
 * setupToolbar and bindInfo in that order, because binding needs the views found in init. Signing
 * out goes through LogOutUtils. Only when the server logout succeeds are the tracked main
 * activities finished, the DParse caches cleared and InitialActivity started. If it fails, an
 * error dialog is shown and this screen stays open.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.booking.AppDialogBuilder;
import app.session.LogOutUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import com.parse.DParse;
import com.parse.GetFileCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProviderInformation;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class c_b4_MyInfo extends AppCompatActivity {

    // Toolbar
    private Toolbar toolbar;

    // 프로필
    private MoveCleanProviderInformation providerItem;
    /**
     * Filled asynchronously in bindInfo. It keeps its layout image if no file is returned.
     */
    private ImageView profileImage;
    private TextView nameText;
    private TextView serviceText;
    private TextView actingAreaText;
    private TextView phoneText;


    /**
     * Each text view receives the value that matches its view id in init: service, acting area and
     * phone.
     */
    private void bindInfo() {

        nameText.setText(providerItem.getUserFullName());
        serviceText.setText(providerItem.getService());
        actingAreaText.setText(providerItem.getActingArea());
        phoneText.setText(providerItem.getPhone());

        // The photo is loaded off the main thread. A missing file or an IOException is ignored
        // silently.
        if (providerItem.getProfileImage() != null) {

            providerItem.getProfileImage().getFileInBackground(new GetFileCallback() {
                @Override
                public void done(File file, ParseException e) {

                    if (null != file) {
                        try (FileInputStream stream = new FileInputStream(file)) {
                            profileImage.setImageDrawable(Drawable.createFromStream(stream, null));
                        } catch (IOException e1) {
                        }
                    }
                }
            });
        }
    }

    /**
     * If the intent lacks the "intentItem" extra, providerItem stays null and bindInfo throws on
     * its first line.
     */
    private void init() {

        Intent intent = getIntent();
        if(intent != null) {
            providerItem = intent.getParcelableExtra("intentItem");
        }

        profileImage = (ImageView) findViewById(R.id.image_profile);
        nameText = (TextView) findViewById(R.id.text_provider_name);
        serviceText = (TextView) findViewById(R.id.text_provider_service);
        actingAreaText = (TextView) findViewById(R.id.text_provider_acting_area);
        phoneText = (TextView) findViewById(R.id.text_phone);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_with_back);

    }

    private void setupToolbar() {

        toolbar.setTitle("");

        setSupportActionBar(toolbar);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_go_to_back:
                finish();
                break;
            case R.id.button_change_password:
            // The password, phone and email buttons all start the same popup with no extras, so
            // the popup cannot tell from the intent which one was pressed.
            case R.id.button_change_phone:
            case R.id.button_change_email:

                Intent intent = new Intent(getApplicationContext(), d_b4_changeSth_popup.class);
                startActivity(intent);
                break;
            case R.id.button_sign_out:

                // The progress dialog opens before the logout request and is dismissed first thing
                // in the callback, whether the logout succeeded or failed.
                final MaterialDialog progress = new AppDialogBuilder(this).content(R.string.alert_title_sign_out).show();

                LogOutUtils.logOutWithCallback(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {

                        progress.dismiss();

                        // On failure the error dialog is posted to the UI thread and the method
                        // returns, so no local session data is cleared.
                        if (null != e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new MaterialDialog.Builder(c_b4_MyInfo.this).content(R.string.d_alert_default_title).positiveText(R.string.alert_msg_failed_to_sign_out).show();
                                }
                            });
                            return;
                        }

                        // Success steps run on the main looper in this order: toast, finish every
                        // activity in b0_MainActivity.activities, clear the DParse caches, open
                        // InitialActivity, then finish this screen.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(c_b4_MyInfo.this, getString(R.string.alert_msg_signed_out), Toast.LENGTH_SHORT).show();

                                for (int i = 0; i < b0_MainActivity.activities.size(); i++) {
                                    b0_MainActivity.activities.get(i).finish();
                                }

                                // The locally cached user session and provider info are cleared
                                // only after the server logout has succeeded.
                                DParse.ParseUser.clearUserSession();
                                DParse.ProviderInfo.clearProviderInfo();

                                Intent intent = new Intent(c_b4_MyInfo.this, InitialActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_clean_activity_my_info);

        init();
        setupToolbar();
        bindInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = ((_StarterApplication) getApplication());
    }
}
