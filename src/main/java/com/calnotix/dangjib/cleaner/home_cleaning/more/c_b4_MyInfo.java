/*
 * Shows the provider details passed in through the intent and offers two actions: opening the edit
 * popup and logging out. onCreate runs init, setupToolbar and bindProviderInfo in that order, and
 * bindProviderInfo needs the views and provider that init sets. On logout a progress dialog shows
 * while LogOutUtils signs out. On failure the screen stays open and a warning dialog appears. On
 * success it finishes every activity in b0_MainActivity.activities, clears the stored session and
 * provider info, and starts InitialActivity.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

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

import app.session.LogOutUtils;
import app.booking.AppDialogBuilder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.DParse;
import com.parse.GetFileCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleanerInformation;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class c_b4_MyInfo extends AppCompatActivity {

    private ImageView profileImage;
    private Toolbar toolbar;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView regionText;
    /**
     * Read from the "intentItem" extra; bindProviderInfo dereferences it, so the intent must carry
     * it.
     */
    private HouseCleanCleanerInformation provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        init();
        setupToolbar();
        bindProviderInfo();
    }

    private void bindProviderInfo() {
        nameText.setText(provider.getUserFullName());
        phoneText.setText(provider.getService());
        addressText.setText(provider.getActingArea());
        regionText.setText(provider.getPhone());

        if (provider.getProfileImage() != null) {
            // The image loads in the background; a null file or a failed read leaves the image the
            // layout already shows.
            provider.getProfileImage().getFileInBackground(new GetFileCallback() {
                @Override
                public void done(File file, ParseException e) {
                    if (file != null) {
                        try (FileInputStream stream = new FileInputStream(file)) {
                            profileImage.setImageDrawable(Drawable.createFromStream(stream, null));
                        }
                        catch (IOException ee) {

                        }
                    }
                }
            });
        }

    }

    private void init()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            provider = intent.getParcelableExtra("intentItem");
        }

        profileImage = findViewById(R.id.imageview_profile_img);
        nameText = findViewById(R.id.textview_name);
        phoneText = findViewById(R.id.textviewPhone);
        addressText = findViewById(R.id.textview_address);
        regionText = findViewById(R.id.textview_region);

        toolbar = findViewById(R.id.toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    public void onClick(View view) {
        // All three change ids open the same d_b4_changeSth_popup screen.
        switch (view.getId())
        {
            case R.id.change_customer_info1:
            case R.id.change_customer_info2:
            case R.id.change_customer_info3:
            {
                startActivity(new Intent(getApplicationContext(),d_b4_changeSth_popup.class));

                break;
            }
            case R.id.backBtn:
            {
                finish();
                break;
            }
            case R.id.myinfo_logOut:
            {
               // The dialog is kept so that the logout callback can dismiss it whether the logout
               // succeeds or fails.
               final MaterialDialog dialog = new AppDialogBuilder(this).content(R.string.logging_out).show();

               LogOutUtils.logOutWithCallback(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        dialog.dismiss();

                        if (e != null) {
                            // The warning dialog is posted to the UI thread so that it is built
                            // there, whichever thread runs the callback. The return stops the
                            // screen from being torn down after a failed logout.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new MaterialDialog.Builder(c_b4_MyInfo.this)
                                            .content(R.string.stnWarning)
                                            .positiveText(R.string.error_fail_log_out)
                                            .show();
                                }
                            });
                            return;
                        }

                        // The success steps are posted to the main looper because they touch views
                        // and finish activities.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(c_b4_MyInfo.this, getString(R.string.logOut), Toast.LENGTH_SHORT).show();
                                // Every activity recorded in the shared static list is finished,
                                // so the user cannot go back into the signed-in screens.
                                for (int i=0;i<b0_MainActivity.activities.size();i++)
                                {
                                    b0_MainActivity.activities.get(i).finish();
                                }
                                // Stored session and provider data are cleared before
                                // InitialActivity starts, so the new screen does not find the old
                                // sign-in.
                                DParse.ParseUser.clearUserSession();
                                DParse.ProviderInfo.clearProviderInfo();

                                Intent initialActivity = new Intent(c_b4_MyInfo.this, InitialActivity.class);
                                startActivity(initialActivity);
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }
}
