/*
 * Covers both paths of the update guide screen. With extras naming a guide page and a downloaded
 * file, it loads the page, and the install button starts a view intent for the file through a
 * content URI with a read grant. With no extras, it shows the download-failed toast and finishes
 * at once.
 */
package com.calnotix.dangjib.cleaner.app_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calnotix.dangjib.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonApkInstallGuideTest {

    @Test
    public void installOpensTheDownloadedApkThroughTheFileProvider() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dangil.apk");
        // Two bytes are enough, because only the intent built for the file is checked, not its
        // contents.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ApkInstall_GuideActivity.class)
                .putExtra("guideUrl", "http://localhost:1337/web/update/guide").putExtra("filePath", apk.getPath());
        ApkInstall_GuideActivity guide = Robolectric.buildActivity(ApkInstall_GuideActivity.class, start).setup().get();

        assertEquals("http://localhost:1337/web/update/guide",
                shadowOf((android.webkit.WebView) guide.findViewById(R.id.apk_install_guide__webView)).getLastLoadedUrl());
        guide.findViewById(R.id.apk_install_guide__install_button).performClick();

        Intent install = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected URI depends on the manifest's provider authority and on a paths entry named
        // cache that covers getCacheDir.
        assertEquals("content://com.calnotix.dangjib.cleaner.provider/cache/dangil.apk", install.getData().toString());
        // The read grant lets the receiving installer open the content URI without file access of
        // its own.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutTheDownloadItReportsAndCloses() {
        // Built with no extras, so both guideUrl and filePath are absent.
        ApkInstall_GuideActivity guide = Robolectric.buildActivity(ApkInstall_GuideActivity.class).setup().get();

        assertTrue(guide.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_http_download_failed),
                ShadowToast.getTextOfLatestToast());
    }
}
