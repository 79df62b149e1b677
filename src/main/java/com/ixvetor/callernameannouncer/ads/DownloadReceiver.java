package com.ixvetor.callernameannouncer.ads;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

/**
 * Handles a broadcast carrying "url", "receiver_path", "appname" and "apppkg" extras.
 * receiver_path is the bare file name inside the public Downloads directory. The receiver either
 * hands an APK already there to the installer or enqueues a new download.
 */
public class DownloadReceiver extends BroadcastReceiver {

    String url,receiver_path,appname,apppackage = null;

    DownloadManager downloadmanager;
    Uri uri;
    long downloader_id;
    SavePreference mPreference;
    HashMap<String, String> FilesInDir;

    boolean isNonPlayAppAllowed;

    @Override
    public void onReceive(Context context, Intent intent) {

        url = intent.getStringExtra("url");
        receiver_path = intent.getStringExtra("receiver_path");
        appname = intent.getStringExtra("appname");
        apppackage = intent.getStringExtra("apppkg");

        Log.i("test", "the url and receiver path is " + url + " " + receiver_path + " " + appname + " " + apppackage);

        // The preferences hold the last enqueued request. Its saved path is compared with this one
        // below.
        mPreference = new SavePreference(context);

        try {
            // If the setting cannot be found, the exception is only logged and the flag keeps its
            // default of false.
            isNonPlayAppAllowed=Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS)==1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }


        // Same file as the last download request: install it if it is already in Downloads
        if (receiver_path.equals(mPreference.GetReceiverPath())) {
            try {
                final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File[] files = file.listFiles();
                if (files.length != 0) {
                    // Keys are bare file names, so the lookup below matches receiver_path exactly
                    // and not as a full path.
                    FilesInDir = new HashMap<String, String>();
                    for (int i = 0; i < files.length; i++) {
                        FilesInDir.put(files[i].getName(), files[i].getAbsolutePath());
                    }

                    // A match means an earlier download already left this file. It is opened for
                    // install instead of being fetched again.
                    if (FilesInDir.containsKey(receiver_path)) {
                        if(!isNonPlayAppAllowed)
                        {
                            for(int i=0 ; i< 5;i++)
                            Toast.makeText(context, "Go to Settings and Enable Unknown Sources to Enjoy the App", Toast.LENGTH_LONG).show();

                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(new File(FilesInDir.get(receiver_path))), "application/vnd.android.package-archive");
                        // Required because a receiver's Context has no activity task to start
                        // into.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        DownloadingApk(context);

                    }

                } else {
                    DownloadingApk(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DownloadingApk(context);

        }


    }

    /**
     * Enqueues the APK into Downloads under receiver_path. It then records the request so that a
     * later broadcast with the same path reuses the file.
     */
    private void DownloadingApk(Context context) {
        uri = Uri.parse(url);

        downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(receiver_path + " is Downloading...");
        request.setDescription("Apk File Download");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, receiver_path);
        // The id returned here is the one stored below with the same url and path.
        downloader_id = downloadmanager.enqueue(request);

        Toast.makeText(context, "Downloading  " + appname, Toast.LENGTH_LONG).show();

        mPreference.saveUrl(url);
        mPreference.saveId(downloader_id);
        mPreference.saveReceiverPath(receiver_path);
        mPreference.saveAppName(appname);
        mPreference.savePkgName(apppackage);


        // Started only after all preferences are committed.
        Intent i = new Intent(context,DownloadAppService.class);
        context.startService(i);


    }
}
