package com.ixvetor.callernameannouncer;

import static com.ixvetor.callernameannouncer.StartActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvetor.callernameannouncer.ads.AdBean;
import com.ixvetor.callernameannouncer.ads.AdsTable;
import com.ixvetor.callernameannouncer.ads.DownloadReceiver;
import com.ixvetor.callernameannouncer.ads.ExitBean;
import com.ixvetor.callernameannouncer.ads.SaveConfigId;
import com.ixvetor.callernameannouncer.ads.SavedAds;
import com.ixvetor.callernameannouncer.ads.SavedAdsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static final String PLAY = "https://play.google.com/store/apps/details?id=";
    static final String SELF = "com.ixvetor.callernameannouncer";

    TestAdServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = new TestAdServer();
        app = RuntimeEnvironment.getApplication();
        // Done before each test so "com.example.installed" counts as installed, and its ad is
        // never shown.
        install("com.example.installed");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The Play URL ends in the package name. A click opens it with a referrer added, as referred()
     * builds.
     */
    String playAd(String pkg, String slno, String icon) {
        return server.ad(pkg, slno, "GOOGLE PLAY", PLAY + pkg, icon);
    }

    /**
     * The file name at the end of the URL, pkg + ".apk", is what assertDownloadBroadcast expects
     * as receiver_path.
     */
    String apkAd(String pkg, String slno, String icon) {
        return server.ad(pkg, slno, "APK", "http://127.0.0.1/apk/" + pkg + ".apk", icon);
    }

    /** Seven exit ads, the first an APK, and two that are never shown: this app's own and an installed one. */
    String exitAds() {
        List<String> ads = new ArrayList<>();
        ads.add(apkAd("com.example.e1", "21", "96x96"));
        // This app's own ad (20) and the installed one (29) are dropped, so the saved exit ads are
        // 21 to 27.
        ads.add(playAd(SELF, "20", "96x96"));
        ads.add(playAd("com.example.installed", "29", "96x96"));
        for (int i = 2; i <= 7; i++) {
            ads.add(playAd("com.example.e" + i, "2" + i, "96x96"));
        }
        return String.join(",", ads);
    }

    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    startActivity launch() throws Exception {
        startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        // The relative layout only becomes visible once the ads are loaded.
        idleUntil(() -> activity.findViewById(R.id.relative) != null
                && activity.findViewById(R.id.relative).getVisibility() == View.VISIBLE);
        return activity;
    }

    void awaitClick(String slno) throws Exception {
        // The click is posted off the main thread, so this polls. The assert that follows prints
        // every recorded click when it fails.
        idleUntil(() -> server.clicks.contains("slno=" + slno));
        assertTrue(server.clicks.toString(), server.clicks.contains("slno=" + slno));
    }

    static List<String> types(List<SavedAdsBean> ads) {
        List<String> list = new ArrayList<>();
        for (SavedAdsBean ad : ads) {
            list.add(ad.getType() + " " + ad.getSlno());
        }
        return list;
    }

    static String referred(String pkg) {
        return PLAY + pkg + "&referrer=" + SELF;
    }

    void assertOpened(startActivity activity, String url) {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    void assertDownloadBroadcast(String pkg, String slno) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(DownloadReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals(pkg + ".apk", broadcast.getStringExtra("receiver_path"));
        assertEquals("http://127.0.0.1/apk/" + pkg + ".apk", broadcast.getStringExtra("url"));
        assertEquals("App " + slno, broadcast.getStringExtra("appname"));
        assertEquals(pkg, broadcast.getStringExtra("apppkg"));
    }

    @Test
    public void firstLaunchSavesAdsShowsTallStartupAdFullScreenAndFillsGrids() throws Exception {
        server.answer("7", playAd("com.example.s1", "11", "480x800"), exitAds());

        startActivity activity = launch();

        assertEquals("7", new SaveConfigId().RetreiveConfig(app));
        // Of 10 ads received, AdsTable keeps all 10. SavedAds keeps 8 after dropping the own and
        // installed ones, and one icon is fetched per saved ad.
        assertEquals(10, new AdsTable().GetAllAds(app).size());
        assertEquals("[startup 11, exit 21, exit 22, exit 23, exit 24, exit 25, exit 26, exit 27]",
                types(new SavedAds().GetAllAds(app)).toString());
        assertEquals(8, server.icons.size());
        // The in-app grid holds 6 ads, while the exit dialog below holds all 7.
        assertEquals(6, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());

        Dialog startup = ShadowDialog.getLatestDialog();
        assertTrue(startup.isShowing());
        ImageView image = (ImageView) startup.findViewById(R.id.imageView1);
        // An 800-pixel-tall startup icon is shown as a full-screen dialog, not an install alert.
        assertEquals(800, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertOpened(activity, referred("com.example.s1"));
        awaitClick("11");
        idleUntil(() -> !startup.isShowing());
        assertFalse(startup.isShowing());

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(7, ((GridView) exit.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void squareStartupIconShowsInstallAlertWhoseApkInstallSendsDownload() throws Exception {
        // A square startup icon brings up an install alert titled with the app name instead.
        server.answer("7", apkAd("com.example.s1", "11", "96x96"), playAd("com.example.e1", "21", "96x96"));

        launch();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App 11", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before the broadcast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertDownloadBroadcast("com.example.s1", "11");
        awaitClick("11");
        assertFalse(alert.isShowing());
    }

    @Test
    public void gridClicksOpenPlayOrSendDownloadAndPostSlno() throws Exception {
        // With no startup ads, no startup dialog covers the grid.
        server.answer("7", "", exitAds());
        startActivity activity = launch();

        GridView inApp = (GridView) activity.findViewById(R.id.gridView1);
        // Position 0 is the APK ad e1, so the click sends a download broadcast rather than opening
        // Play. Its receiver enqueues one request once the looper idles.
        inApp.performItemClick(null, 0, 0);
        assertDownloadBroadcast("com.example.e1", "21");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        awaitClick("21");

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) exit.findViewById(R.id.gridView1);
        // Position 2 is e3 (slno 23), because the own and installed ads are not in the list.
        grid.performItemClick(null, 2, 2);
        assertOpened(activity, referred("com.example.e3"));
        awaitClick("23");
        assertFalse(exit.isShowing());
    }

    @Test
    public void recycledGridCellsShowTheAdOfTheirNewPosition() throws Exception {
        server.answer("7", "", exitAds());
        startActivity activity = launch();

        ListAdapter inApp = ((GridView) activity.findViewById(R.id.gridView1)).getAdapter();
        View first = inApp.getView(0, null, null);
        inApp.getView(1, null, null);
        // The cell made for position 0 is reused for position 1 and must be rebound, now showing
        // App 22.
        assertSame(first, inApp.getView(1, first, null));
        assertEquals("App 22", ((TextView) first.findViewById(R.id.textLabel1)).getText().toString());

        activity.onBackPressed();
        ListAdapter exit = ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1)).getAdapter();
        first = exit.getView(0, null, null);
        exit.getView(1, null, null);
        exit.getView(1, first, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        // The reused cell must show item 1's bitmap, not the one from position 0.
        assertSame(((ExitBean) exit.getItem(1)).getImageIcon(), shown);
    }

    @Test
    public void backShowsExitDialogWhoseExitGoesHomeAndFinishes() throws Exception {
        server.answer("7", "", exitAds());
        startActivity activity = launch();

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // button1 only closes the dialog. button2 goes home and finishes the activity.
        exit.findViewById(R.id.button1).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.button2).performClick();
        assertFalse(exit.isShowing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExitAdsBackClosesAsUsual() throws Exception {
        startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        // No answer is set, so the default reply with empty lists is used. The sleep and idle let
        // that reply be handled before back is pressed.
        idleUntil(() -> activity.findViewById(R.id.imageView3) != null && !server.adRequests.isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameConfigShowsSavedAdsAndReplacesAnInstalledOne() throws Exception {
        server.answer("7", playAd("com.example.s1", "11", "480x800") + "," + playAd("com.example.s2", "12", "480x801"),
                playAd("com.example.e1", "21", "96x96"));
        launch();
        int fetched = server.icons.size();

        // With the same config id, saved ads are reused and no icon is fetched again.
        launch();
        assertEquals(fetched, server.icons.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once s1 is installed, it is dropped and s2 takes its place. Only s2's 480x801 icon is
        // fetched, and it is saved after the exit ad.
        install("com.example.s1");
        launch();
        idleUntil(() -> new SavedAds().GetAllAds(app).size() == 2);
        assertEquals("[/icon/480x801.png]", server.icons.subList(fetched, server.icons.size()).toString());
        assertEquals("[exit 21, startup 12]", types(new SavedAds().GetAllAds(app)).toString());
    }

    @Test
    public void newConfigRefillsBothTables() throws Exception {
        server.answer("7", playAd("com.example.s1", "11", "480x800"), playAd("com.example.e1", "21", "96x96"));
        launch();

        // A new config id clears both tables and refills them from the new answer only.
        server.answer("8", playAd("com.example.s9", "91", "480x800"), playAd("com.example.e9", "92", "96x96"));
        launch();

        assertEquals("8", new SaveConfigId().RetreiveConfig(app));
        List<String> table = new ArrayList<>();
        for (AdBean ad : new AdsTable().GetAllAds(app)) {
            table.add(ad.getSlno());
        }
        assertEquals("[91, 92]", table.toString());
        assertEquals("[startup 91, exit 92]", types(new SavedAds().GetAllAds(app)).toString());
    }
}
