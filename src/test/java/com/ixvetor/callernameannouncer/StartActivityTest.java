package com.ixvetor.callernameannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** The permissions the start screen asks for, in the order it asks them. */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.SET_ALARM};

    TestAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestAdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null active network makes ConnectionDetector report offline.
     */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of at least 10 ms each give the ten-second limit.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs anything the last check left posted, even when the limit was reached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's pending permission request the way the system does. */
    static void answerPermission(Activity activity, int result) {
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        // Uses the platform's permission result extras. There is one result because the screen
        // asks one permission at a time.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", last.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivers the answer to the intent the permission request started for a result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void offlineLaunchShowsStartScreenAtOnceWithoutAdRequest() throws Exception {
        offline();
        Activity activity = Robolectric.buildActivity(startActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.imageView3));
        assertNull(ShadowDialog.getLatestDialog());
        // Gives a late background request time to show up before asserting none was sent.
        Thread.sleep(200);
        assertTrue(server.adRequests.isEmpty());
    }

    @Test
    public void onlineLaunchWaitsForInterstitialThenShowsStartScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Online, a progress dialog stays up until the interstitial is done.
        assertTrue(wait instanceof ProgressDialog);
        assertEquals("please wait...", shadowOf((ProgressDialog) wait).getMessage());

        idleUntil(() -> activity.findViewById(R.id.imageView3) != null);

        assertNotNull(activity.findViewById(R.id.adView));
        assertFalse(wait.isShowing());
        idleUntil(() -> !server.adRequests.isEmpty());
        assertEquals("POST", server.adRequests.get(0));
    }

    @Test
    public void startButtonOpensMainActivity() {
        offline();
        Activity activity = Robolectric.buildActivity(startActivity.class).setup().get();

        activity.findViewById(R.id.imageView3).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchAsksTheFirstPermissionNotYetGranted() {
        offline();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            Activity activity = Robolectric.buildActivity(startActivity.class).setup().get();
            ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
            assertEquals(PERMISSIONS[i], last.requestedPermissions[0]);
            // Request codes run 1, 2, 3 in PERMISSIONS order.
            assertEquals(i + 1, last.requestCode);
            // Granting before the next launch moves that launch on to the next permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[i]);
        }
    }

    @Test
    public void asksPhoneStateThenContactsThenAlarmOneAtATime() {
        offline();
        startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
            assertEquals(PERMISSIONS[i], last.requestedPermissions[0]);
            assertEquals(i + 1, last.requestCode);
            // A denial still moves on to the next permission. After the last one nothing new is
            // asked, so SET_ALARM stays the last request.
            answerPermission(activity, PackageManager.PERMISSION_DENIED);
        }
        assertEquals(Manifest.permission.SET_ALARM, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void phoneStateGrantedRegistersFirstRunOnce() {
        offline();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        activity.onRequestPermissionsResult(activity.REQUEST_READ_PHONE_STATE, phone, granted);
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("shortcut", false));
        assertEquals(TimeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // The second call starts no service, because the "shortcut" preference is already set.
        activity.onRequestPermissionsResult(activity.REQUEST_READ_PHONE_STATE, phone, granted);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void deniedContactsOrAlarmPermissionShowsItsToast() {
        offline();
        startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        // Phone state is granted first so the next two answers reach contacts, then alarm.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);

        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Please give permission,other wise We cannot Announce your contact names", ShadowToast.getTextOfLatestToast());

        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Please give permission,otherwise app won't work", ShadowToast.getTextOfLatestToast());
    }
}
