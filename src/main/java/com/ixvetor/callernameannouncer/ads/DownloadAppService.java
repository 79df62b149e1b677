/*
 * Listens for DownloadManager completion broadcasts while running and, for the download whose id
 * SavePreference holds, starts the package installer on the saved file name inside the public
 * Downloads directory. Both id and path are read when the broadcast arrives, so they must be
 * stored before the download finishes. The service then stops itself, and onDestroy unregisters
 * the receiver.
 */
package com.ixvetor.callernameannouncer.ads;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;

// Waits for the download that DownloadReceiver saved, then opens the apk for installation
public class DownloadAppService extends Service {

    SavePreference mPreference;

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra gives -1, which passes only if the saved id is also
            // -1.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mPreference.GetSavedId()) {
                return;
            }
            // Only warns; the installer is launched below even when the setting is 0 or absent.
            if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 1) {
                Toast.makeText(context, "Go to Settings and Enable Unknown Sources to Enjoy the App", Toast.LENGTH_LONG).show();
            }
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mPreference.GetReceiverPath());
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // Required because startActivity is called from a service, which has no task of its
            // own.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPreference = new SavePreference(this);
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
