/*
 * Robolectric tests of DownloadPackageService. Each test starts the service with a URL in the
 * "key_package_url" extra and checks what it leaves behind. download marks external storage as
 * mounted and creates the folders above the apk's own folder. It then builds the service, creates
 * it and delivers one start command. The first test downloads from download/latest and expects an
 * ACTION_VIEW installer Intent for the apk, whose length must equal the Content-Length served for
 * download/IfengDuobao.apk. The second test waits for the service to stop itself after a failed
 * connection, then expects no started activity and no apk.
 */
package com.tortemex.duobao.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.StaticConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class DownloadPackageServiceTest extends AppTestCase {
    private final File apk = new File(StaticConfig.DUOBAOPICSTORAGEFILE, "IfengDuobao.apk");

    private DownloadPackageService download(String url) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StaticConfig keeps the storage root of the first test in this JVM; a device's stays.
        apk.getParentFile().getParentFile().mkdirs();
        Intent intent = new Intent(getApplication(), DownloadPackageService.class)
                .putExtra("key_package_url", url);
        return Robolectric.buildService(DownloadPackageService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void downloadsThePackageBehindARedirectAndOpensTheInstaller() throws Exception {
        String base = getApplication().getString(R.string.s_base_url);
        download(base + "download/latest");
        // The installer start is recorded only after startCommand has returned, so the test polls
        // for it instead of checking at once.
        waitUntil(() -> shadowOf(getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        HttpURLConnection served = (HttpURLConnection) new URL(base + "download/IfengDuobao.apk").openConnection();
        assertEquals(served.getContentLength(), apk.length());
        served.disconnect();
    }

    @Test
    public void aFailedDownloadLeavesNoFile() {
        // Nothing is expected to listen on port 1 of the loopback address, so the connection
        // fails.
        DownloadPackageService service = download("http://127.0.0.1:1/IfengDuobao.apk");
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
        assertFalse(apk.exists());
    }
}
