package com.ixvetor.callernameannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ixvetor.callernameannouncer.ads.DownloadAppService;
import com.ixvetor.callernameannouncer.ads.DownloadReceiver;
import com.ixvetor.callernameannouncer.ads.SavePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The file name at the end of the URL matches the receiver_path extra, "flashlight.apk".
     */
    static final String URL = "http://127.0.0.1/apk/flashlight.apk";

    Application app;
    SavePreference saved;
    ShadowDownloadManager downloads;
    File apk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        saved = new SavePreference(app);
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The download's destination in the public Downloads folder, and the file the installer is
        // opened on.
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "flashlight.apk");
    }

    /** The broadcast of an APK ad's click, as startActivity sends it. */
    void clickApkAd() {
        Intent i = new Intent(app, DownloadReceiver.class);
        i.putExtra("receiver_path", "flashlight.apk");
        i.putExtra("url", URL);
        i.putExtra("appname", "Flashlight");
        i.putExtra("apppkg", "com.example.flashlight");
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertInstallerOpened() {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("Go to Settings and Enable Unknown Sources to Enjoy the App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFileIsEnqueuedToDownloadsSavedAndWatched() {
        clickApkAd();

        assertEquals(1, downloads.getRequestCount());
        // The request is found by the id saved in SavePreference, so that saved id is the
        // DownloadManager's own.
        DownloadManager.Request request = downloads.getRequest(saved.GetSavedId());
        assertEquals(Uri.parse(URL), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        // Matches the exact toast text, including its two spaces.
        assertEquals("Downloading  Flashlight", ShadowToast.getTextOfLatestToast());
        assertEquals(URL, saved.GetSavedUrl());
        assertEquals("flashlight.apk", saved.GetReceiverPath());
        assertEquals("Flashlight", saved.GetSavedAppName());
        assertEquals("com.example.flashlight", saved.GetPkgName());
        // A service is started to wait for the download to complete.
        assertEquals(DownloadAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lastRequestAlreadyInDownloadsOpensInstaller() throws Exception {
        // With the same receiver path already saved and the file present, nothing is enqueued and
        // the installer opens at once.
        saved.saveReceiverPath("flashlight.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();

        clickApkAd();

        assertEquals(0, downloads.getRequestCount());
        assertInstallerOpened();
    }

    @Test
    public void completionOfTheSavedDownloadOpensInstallerAndStops() {
        clickApkAd();
        DownloadAppService service = Robolectric.buildService(DownloadAppService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        long id = saved.GetSavedId();

        // Completion of any other download id is ignored, so no installer opens.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallerOpened();
        // After its own download completes, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
