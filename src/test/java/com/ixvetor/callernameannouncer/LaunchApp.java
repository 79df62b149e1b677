package com.ixvetor.callernameannouncer;

import static com.ixvetor.callernameannouncer.StartActivityTest.answerPermission;
import static com.ixvetor.callernameannouncer.StartActivityTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import com.ixvetor.callernameannouncer.ads.ExitBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as a phone would, against the servers that AdsApi and the stats address name
 * (the stand-in of stubs/adserver), and prints what it shows. The user allows the permissions it asks for and taps
 * the first ad of the in-app grid. Run: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // trusts the stand-in stats server's certificate, which it makes on its first start
        System.setProperty("javax.net.ssl.trustStore", "stubs/adserver/stats.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Application app = RuntimeEnvironment.getApplication();
        // Gives TelephonyManager a device id to report.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        startActivity activity = Robolectric.buildActivity(startActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.imageView3) != null);
        System.out.println("start screen shown");

        // Three rounds, one per permission the start screen asks for. Each is granted before it is
        // answered, because the screen asks them one at a time.
        for (int i = 0; i < 3; i++) {
            shadowOf(app).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        }

        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        idleUntil(() -> activity.findViewById(R.id.relative).getVisibility() == View.VISIBLE);
        // Lets background replies and icon fetches arrive. A supplier that is always true makes
        // idleUntil run the looper just once.
        Thread.sleep(1000);
        idleUntil(() -> true);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The startup ad appears either as an install alert (square icon) or as a full-screen
        // dialog. The full-screen one is dismissed before the grid is read.
        if (alert != null && alert.isShowing()) {
            System.out.println("startup ad: Install alert for " + shadowOf(alert).getTitle());
        } else if (shown != null && shown.isShowing()) {
            System.out.println("startup ad: full screen");
            shown.dismiss();
        }
        for (int i = 0; i < grid.getCount(); i++) {
            ExitBean ad = (ExitBean) grid.getItemAtPosition(i);
            System.out.println("in-app grid " + i + ": " + ad.getAppname() + " (" + ad.getDownloadType() + ", slno " + ad.getSlno() + ")");
        }
        if (grid.getCount() == 0) {
            System.out.println("no ads");
            return;
        }

        grid.performItemClick(null, 0, 0);
        // Null means the first ad is an APK, whose click sends a broadcast instead of starting an
        // activity. get(0) takes the first broadcast sent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("tapped the first: " + (opened != null ? "opened " + opened.getDataString()
                : "download sent to " + shadowOf(app).getBroadcastIntents().get(0).getStringExtra("url")));
        // Gives the click post time to reach the stats server.
        Thread.sleep(2000);
        idleUntil(() -> true);
    }
}
