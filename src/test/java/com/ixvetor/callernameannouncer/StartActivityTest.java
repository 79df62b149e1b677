package com.ixvetor.callernameannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    TestAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestAdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineLaunchShowsStartScreenAtOnceWithoutAdRequest() throws Exception {
        offline();
        Activity activity = Robolectric.buildActivity(startActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.imageView3));
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(200);
        assertTrue(server.adRequests.isEmpty());
    }

    @Test
    public void onlineLaunchWaitsForInterstitialThenShowsStartScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        Dialog wait = ShadowDialog.getLatestDialog();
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
}
