/*
 * Blocking update screen that shows an install guide page and installs a downloaded APK. The
 * guideUrl and filePath extras come from the starting intent; if either is missing, the screen
 * shows a download-failed toast and closes. The guide page loads in a WebView, and the install
 * button hands the file to the system package installer. Back is swallowed with a notice that the
 * update must be done before the service can be used.
 */
package com.calnotix.dangjib.cleaner.app_guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;

import java.io.File;

public class ApkInstall_GuideActivity extends AppCompatActivity {

  /**
   * Both fields come from the intent extras in onCreate, and the install button is wired only
   * after both are confirmed non-null.
   */
  String guideUrl;
  String filePath;

  Button installButton;

  private void setupInstallButton() {
    installButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        installApk();
      }
    });
  }

  /**
   * From Android N on, FileProvider builds a content URI whose authority must match a provider
   * declared by the app; older versions pass a plain file URI. FLAG_GRANT_READ_URI_PERMISSION lets
   * the installer read that content URI.
   */
  private void installApk() {
    Uri apkUri;
    File file = new File(filePath);
    // From Android N on, the file has to be shared through a content URI
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.calnotix.dangjib.cleaner.provider", file);
    } else {
      apkUri = Uri.fromFile(file);
    }

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(intent);
  }

  /**
   * super is never called, so Back cannot close the screen.
   */
  @Override
  public void onBackPressed() {
    Toast.makeText(getApplicationContext(), "업데이트를 진행하셔야\n서비스 이용이 가능합니다.", Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.apk_install__guide_activity);

    Intent intent = getIntent();
    if (intent != null) {
      guideUrl = intent.getStringExtra("guideUrl");
      filePath = intent.getStringExtra("filePath");
    }

    // This also covers a null intent, since both fields then stay null.
    if (filePath == null || guideUrl == null) {
      Toast.makeText(getApplicationContext(), R.string.toast_http_download_failed, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    WebView webView = findViewById(R.id.apk_install_guide__webView);
    if (webView != null) {
      webView.setWebViewClient(new WebViewClient());
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

      webView.loadUrl(guideUrl);
    }


    // Bound only after the extras check, so installApk never runs with a null filePath.
    installButton = findViewById(R.id.apk_install_guide__install_button);
    setupInstallButton();
  }

  @Override
  protected void onResume() {
    super.onResume();

    _StarterApplication application = ((_StarterApplication) getApplication());
  }
}
