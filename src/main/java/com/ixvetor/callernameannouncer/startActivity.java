/*
 * Runs the launch screen. When a connection is present it waits up to about ten seconds behind a
 * progress dialog for a full-screen interstitial, and inflates the start layout when that ad is
 * closed or the wait runs out; offline it inflates the layout at once. Setting up the layout wires
 * a start button to MainActivity, loads a banner, and either asks for phone, contacts and alarm
 * permissions one after another or, below API 23, does a one-time service start and device count
 * report. It also posts to an ad server whose config id decides whether ads saved in local tables
 * are reused or replaced by the parsed answer. One startup ad and a capped set of exit ads whose
 * apps are neither this app nor installed are picked, their icons downloaded in a background task
 * and stored, and shown as a startup dialog or alert, an exit dialog on back press and an in-page
 * grid; a tap on an ad posts that ad's slno to a click endpoint.
 */
package com.ixvetor.callernameannouncer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixvetor.callernameannouncer.ads.AdBean;
import com.ixvetor.callernameannouncer.ads.AdsApi;
import com.ixvetor.callernameannouncer.ads.AdsTable;
import com.ixvetor.callernameannouncer.ads.ConnectionDetector;
import com.ixvetor.callernameannouncer.ads.DatabaseHelper;
import com.ixvetor.callernameannouncer.ads.DownloadReceiver;
import com.ixvetor.callernameannouncer.ads.ExitBean;
import com.ixvetor.callernameannouncer.ads.GridAdapter;
import com.ixvetor.callernameannouncer.ads.InAppSingleGridAdapter;
import com.ixvetor.callernameannouncer.ads.SaveConfigId;
import com.ixvetor.callernameannouncer.ads.SavedAds;
import com.ixvetor.callernameannouncer.ads.SavedAdsBean;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared state between the network callback, the icon download task and many
 * anonymous listeners. Listeners read these fields when they fire, not when they are attached, so
 * reassigning a field later changes what an already attached listener does.
 */
public class startActivity extends Activity {
    ImageView start;
    /**
     * queue carries the single ad-list request and clicksQueue carries every click report. Both
     * are created together in CallingAds, so onDestroy can test one of them for null and stop
     * both.
     */
    RequestQueue clicksQueue, queue;
    SaveConfigId saveId;
    AdsTable AdTable;
    Context context;
    ConnectionDetector detect_connection;
    AdBean ads_bean;
    SavedAds saveAds, ads_saved;
    SavedAdsBean saved_bean;
    PackageManager packageManager;
    /**
     * Raw list of installed applications from PackageManager; only the package names are kept in
     * InstalledAppsList, which the ad filters test with contains so that ads for apps already on
     * the device are skipped.
     */
    List<ApplicationInfo> Apps_Installed_list;
    ArrayList<String> InstalledAppsList;
    /**
     * Seven parallel lists: index i in each list describes the same ad. Every add site appends to
     * all seven at once, and onPostExecute zips them by index with the downloaded bitmaps, so an
     * append to only some of them would shift every later ad onto the wrong icon or link.
     */
    ArrayList<String> Slno_List, AppName_List, AdIcon_List, Url_List, AdType_List, Package_List, DownloadType_List;
    /**
     * Parallel to the order of exit ads handed to both grid adapters; the click handlers look up
     * the tapped position in these lists, so they must be filled in the same order as exitAdList
     * and InAppExitAdList.
     */
    ArrayList<String> GridUrl, GridSlno, GridAppName, GridDownloadType, GridPackageName;
    DatabaseHelper mDbHelper;
    /**
     * startupexist is set when a startup ad was queued into the parallel lists, exitupexist when
     * an exit ad was; either one makes the response handler start the icon download.
     */
    boolean startupexist, exitupexist;
    /**
     * d is the full-screen startup dialog built from ads already saved with bitmaps; d1 is the
     * same kind of dialog built after a fresh icon download in onPostExecute.
     */
    Dialog d, d1;
    /**
     * Details of the startup ad currently on offer. The touch and Install handlers read these
     * fields only when tapped, so they describe whichever startup row was assigned last.
     */
    String startupurl, startupapppname, startupdownloadtype, startuppkgname, startupslno;
    /**
     * AdsImages receives one Bitmap per icon URL in the order of AdIcon_List; StoreAllAds holds
     * every ad parsed from the latest server answer; exitAdList feeds the grid inside the exit
     * dialog.
     */
    ArrayList<Bitmap> AdsImages;
    ArrayList<AdBean> StoreAllAds;
    ArrayList<ExitBean> exitAdList;
    ProgressBar pbar;
    Bitmap startupIcon;
    /**
     * Exit dialog shown from onBackPressed; it is built in the response handler and built again in
     * onPostExecute, and the field holds whichever instance was created last.
     */
    Dialog exitAd;
    ImageView close;
    GridView InAppgridView;
    RelativeLayout show_ads;
    ExitBean exitBean;
    /**
     * Package name of this app; ads for it are skipped, and it is appended as the referrer value
     * to store links.
     */
    String CurrentmPackageName;
    AlertDialog alert, alert1;
    /**
     * Values of the grid item tapped last. The click request's getParams reads selectedgridslno
     * when Volley builds the request body, so it has to be assigned before the click report is
     * queued.
     */
    String selectedgridurl, selectedgridappname, selectedgridpkgname, selectedgridslno;
    /**
     * Set when the startup icon is square; a square icon is shown as the icon of an AlertDialog,
     * any other shape as a full-screen image dialog.
     */
    boolean showStartupAlert;

    /**
     * Holds the same ExitBean objects as exitAdList, for the grid embedded in the start layout
     * rather than in the exit dialog.
     */
    ArrayList<ExitBean> InAppExitAdList;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * Acess_alarm is the code used for the SET_ALARM request.
     */
    public int REQUEST_READ_PHONE_STATE = 1, REQUEST_READ_CONTACTS = 2,Acess_alarm=3;
    /**
     * Creates the screen without a layout when online: the start layout is set only when the
     * interstitial is closed or the waiting timer gives up, so no view may be looked up before
     * IntializingWidgets runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // The connection check chooses between waiting for an interstitial and going straight
            // to the start layout.
            detect_connection = new ConnectionDetector(this);
            if (detect_connection.isConnectingToInternet()) {
                // Safe to start before mInterstitialAd is assigned: the timer only posts work to
                // the main thread, and that work cannot run until this onCreate call has returned
                // and the ad object exists.
                startTimer();
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                // Closing a shown interstitial is the path that brings up the start screen in that
                // case, because the timer is canceled as soon as the ad is shown.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        setContentView(R.layout.start_activity);
                        IntializingWidgets();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load does nothing here; the timer keeps ticking until it passes
                        // its limit and then sets up the layout, so the user waits out the full
                        // period.
                        super.onAdFailedToLoad(errorCode);
                    }
                });
            } else {
                // Offline launch: no interstitial and no progress dialog, the start layout is set
                // up immediately.
                setContentView(R.layout.start_activity);
                IntializingWidgets();

            }
        }

    /**
     * Progress dialog and main-thread handler used by startTimer; the handler is created on the
     * main thread so the posted runnables run there.
     */
    ProgressDialog dialog;
    Handler handler;

    /**
     * Counts main-thread ticks since startTimer; reset to 0 each time the timer starts.
     */
    Timer timer;
    int timerTicks = 0;

    /**
     * Shows a blocking progress dialog and checks once a second whether the interstitial is ready,
     * showing it if so and giving up after the tick limit.
     */
    private void startTimer() {

        // The last two arguments make the dialog determinate and not cancelable, so the user
        // cannot dismiss it; only the tick code below does.
        dialog = ProgressDialog.show(this, null, "please wait...", false, false);
        timer = new Timer();
        timerTicks = 0;
        handler = new Handler();
        // polls once a second until the interstitial is loaded or about ten seconds have passed
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, while the ad and the views may
                // only be touched on the main thread, so each tick is handed to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerTicks++;
                        // On the first tick that finds the ad loaded it is shown, the timer is
                        // stopped and the progress dialog dismissed; the null check keeps a later
                        // queued tick from canceling or dismissing twice.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                dialog.dismiss();
                            }
                        }

                        // The first tick runs at once and sets timerTicks to 1, so the count
                        // passes 10 on the eleventh tick, about ten seconds after the start; the
                        // wait then ends and the layout is shown without the ad.
                        if (timerTicks > 10) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = null;
                            dialog.dismiss();

                            // Sets the layout here because onAdClosed will not do it when no ad
                            // was ever shown.
                            setContentView(R.layout.start_activity);
                            IntializingWidgets();
                        }
                    }
                });
            }

        }, 0, 1000);
    }

    InterstitialAd mInterstitialAd;

    /**
     * Must run after setContentView(R.layout.start_activity), because every findViewById here
     * resolves against that layout.
     */
    private void IntializingWidgets() {
        // The views are stored before CallingAds because the ad callbacks later use show_ads and
        // InAppgridView to show the in-page grid.
        start = (ImageView)findViewById(R.id.imageView3);
        show_ads = (RelativeLayout) findViewById(R.id.relative);
        InAppgridView = (GridView) findViewById(R.id.gridView1);
        // Read before CallingAds, whose filters compare each ad's package with this one.
        CurrentmPackageName = getApplicationContext().getPackageName();
        CallingAds();

        // Loads the banner in the start layout each time the widgets are set up.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Opens MainActivity without finishing this screen, so back from MainActivity returns
        // here, where the exit dialog logic applies.
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(startActivity.this,
                        MainActivity.class);
                startActivity(i);
            }
        });

        // SDK_INT above 22 means API 23 or newer, where permissions are asked at run time. Only
        // the first missing permission is requested here; each answer in
        // onRequestPermissionsResult requests the next one. Example: phone state granted, contacts
        // missing, so only the contacts dialog is shown now.
        if(Build.VERSION.SDK_INT > 22 ) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
            int permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.SET_ALARM);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            }

            else if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
            }
            else if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SET_ALARM}, Acess_alarm);
            }
        }

        else {
            // Below API 23 the permissions come with installation, so the one-time setup runs
            // here. The "shortcut" flag in this activity's private preferences limits it to the
            // first launch; it is written with commit before the work starts.
            if (!getPreferences(Context.MODE_PRIVATE).getBoolean("shortcut", false)) {
                SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
                editor.putBoolean("shortcut", true);
                editor.commit();

                // Starts TimeService as part of the one-time setup.
                startService(new Intent(this, TimeService.class));
                // The device id lookup and the getData call run on a new thread, off the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // getDeviceId needs READ_PHONE_STATE; on API 23 and newer the same block
                        // runs only from onRequestPermissionsResult after that permission is
                        // granted.
                        String imei = tm.getDeviceId();
                        try {
                            // The device id is appended to the query string. A CustomException is
                            // only logged, and since the flag is already committed the report is
                            // not attempted again on a later launch.
                            ConnectionUtil.getData("https://stats.example/saveappcount.php?name=samplecallernameannouncer&imei=" + imei);
                        } catch (CustomException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
    /**
     * Builds the installed-package list and, when online, posts one request for the ad list;
     * everything else happens in the response callback, which Volley delivers on the main thread.
     */
    private void CallingAds() {
        context = this;
        // A separate queue for click reports keeps them independent of the ad-list request.
        queue = Volley.newRequestQueue(context);
        clicksQueue = Volley.newRequestQueue(context);
        detect_connection = new ConnectionDetector(context);
        mDbHelper = new DatabaseHelper(context);
        packageManager = this.getPackageManager();
        // GET_META_DATA asks for application entries including their meta-data; only the package
        // names are used.
        Apps_Installed_list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        InstalledAppsList = new ArrayList<String>();
        saveId = new SaveConfigId();
        AdTable = new AdsTable();
        ads_saved = new SavedAds();
        // Flattened to names so each ad filter can use InstalledAppsList.contains; the check is
        // linear in the number of installed apps.
        for (ApplicationInfo packageInfo : Apps_Installed_list) {
            InstalledAppsList.add(packageInfo.packageName);
        }
        // Offline, no request is made and no ads of any kind are shown.
        if (detect_connection.isConnectingToInternet()) {

            // POST with no body to AdsApi.Api_server; the answer is parsed as a JSON object.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.POST, AdsApi.Api_server, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                if (response != null) {

                                    // getString throws JSONException when config_id is missing,
                                    // which lands in the catch block that clears the saved config
                                    // and both ad tables.
                                    String configId = response.getString("config_id");
                                    // Three cases: a saved id that matches reuses stored ads, a
                                    // saved id that differs replaces all stored ads, and no saved
                                    // id means a first fetch.
                                    if (saveId.Count(context) != 0) {

                                        // The config id kept from an earlier answer, compared as a
                                        // string with the new one.
                                        String DbConfigId = saveId.RetreiveConfig(context);
                                        if (configId != null) {
                                            // Same config id: the server list has not changed, so
                                            // the ads are rebuilt from the two local tables
                                            // instead of from the answer.
                                            if (DbConfigId.equals(configId)) {

                                                Log.d("test", " Db values to Fetch");
                                                ads_saved = new SavedAds();
                                                AdTable = new AdsTable();
                                                // Fresh lists so the appends below start at index 0
                                                // and stay aligned with each other.
                                                AdType_List = new ArrayList<String>();
                                                DownloadType_List = new ArrayList<String>();
                                                Slno_List = new ArrayList<>();
                                                AppName_List = new ArrayList<>();
                                                AdIcon_List = new ArrayList<String>();
                                                Url_List = new ArrayList<String>();
                                                Package_List = new ArrayList<String>();
                                                exitAdList = new ArrayList<ExitBean>();
                                                InAppExitAdList = new ArrayList<ExitBean>();

                                                GridUrl = new ArrayList<String>();
                                                GridSlno = new ArrayList<String>();
                                                GridDownloadType = new ArrayList<String>();
                                                GridPackageName = new ArrayList<String>();
                                                GridAppName = new ArrayList<String>();
                                                // GotAds are the ads already saved with downloaded
                                                // bitmaps; totalAds is the full server list stored
                                                // without images, used to pick replacements.
                                                ArrayList<SavedAdsBean> GotAds = ads_saved.GetAllAds(context);
                                                ArrayList<AdBean> totalAds = AdTable.GetAllAds(context);
                                                Log.i("test", "total ads size is " + totalAds.size());
                                                // If the saved startup ad's app is now installed,
                                                // the saved startup rows are deleted and
                                                // erasestartupad makes the code pick a replacement
                                                // from totalAds. GotAds was read before the delete,
                                                // so later loops still see the old rows.
                                                for (int i = 0; i < GotAds.size(); i++) {
                                                    String type = GotAds.get(i).getType();
                                                    if (type.equals("startup")) {
                                                        String SavedPackagaeName = GotAds.get(i).getPackagename();
                                                        if (InstalledAppsList.contains(SavedPackagaeName)) {
                                                            ads_saved.DeleteStartAdTable(context, "startup");
                                                            erasestartupad = true;
                                                        }
                                                    }
                                                }

                                                // Same check for exit ads: one saved exit ad whose
                                                // app is now installed is enough to set eraseexitad,
                                                // so the exit set is rebuilt from totalAds instead
                                                // of reused.
                                                for (int i = 0; i < GotAds.size(); i++) {
                                                    String type = GotAds.get(i).getType();
                                                    if (type.equals("exit")) {
                                                        String SavedPackagaeName = GotAds.get(i).getPackagename();
                                                        if (InstalledAppsList.contains(SavedPackagaeName)) {

                                                            ads_saved.DeleteExitAdTable(context, "exit");
                                                            eraseexitad = true;

                                                        }
                                                    }
                                                }

                                                // Picks a new startup ad: the first startup entry in
                                                // totalAds that is neither this app nor installed
                                                // goes into the parallel lists; its bitmap is
                                                // fetched later by the download task.
                                                if (erasestartupad) {
                                                    if (totalAds.size() != 0) {

                                                        for (int i = 0; i < totalAds.size(); i++) {
                                                            String webAppPackage = totalAds.get(i).getPackagename();
                                                            // Skips ads that promote this app itself.
                                                            if (!CurrentmPackageName.equals(
                                                                    webAppPackage)) {
                                                                // Skips ads for apps already on the device.
                                                                if (!InstalledAppsList.contains(webAppPackage)) {


                                                                    if (totalAds.get(i).getAdtype().equals("startup")) {

                                                                        String startupappname = totalAds.get(i).getAppname();
                                                                        String startupslno = totalAds.get(i).getSlno();
                                                                        String startuppkgname = totalAds.get(i).getPackagename();
                                                                        String startupgoogleplayurl = totalAds.get(i).getGurl();
                                                                        String startupimageurl = totalAds.get(i).getImageUrl();
                                                                        String downloadType = totalAds.get(i).getDownloadType();
                                                                        String adtype = "startup";

                                                                        AdType_List.add(adtype);
                                                                        AppName_List.add(startupappname);
                                                                        DownloadType_List.add(downloadType);
                                                                        Slno_List.add(startupslno);
                                                                        Package_List.add(startuppkgname);
                                                                        AdIcon_List.add(startupimageurl);
                                                                        Url_List.add(startupgoogleplayurl);

                                                                        Log.e("test", "How many times iterated");
                                                                        // Marks that a startup ad is queued, which both
                                                                        // triggers the download and lowers the exit cap
                                                                        // below by one.
                                                                        startupexist = true;
                                                                        // Stops at the first eligible entry, so at most one
                                                                        // startup ad is queued.
                                                                        break;

                                                                    }


                                                                }
                                                            }
                                                        }
                                                    }
                                                } else if (!erasestartupad) {
                                                    // Reuses the saved startup ad: the first saved
                                                    // startup row supplies the fields. Its icon shape
                                                    // picks the presentation; a 512 by 512 icon leads to
                                                    // the alert, a 480 by 800 icon to the full-screen
                                                    // dialog.
                                                    for (int i = 0; i < GotAds.size(); i++) {
                                                        String Adtype = GotAds.get(i).getType();
                                                        if (Adtype.equals("startup")) {

                                                            startupIcon = GotAds.get(i).getAppIcon();
                                                            startupslno = GotAds.get(i).getSlno();
                                                            startupdownloadtype = GotAds.get(i).getDownloadType();
                                                            startupurl = GotAds.get(i).getGoogleplayurl();
                                                            startupapppname = GotAds.get(i).getAppname();
                                                            startuppkgname = GotAds.get(i).getPackagename();

                                                            if (startupIcon.getWidth() == startupIcon.getHeight()) {

                                                                showStartupAlert = true;

                                                            } else {

                                                                startupdialog = true;
                                                            }

                                                            Log.i("test", "startupicon height and width is " + startupIcon.getHeight() + " " + startupIcon.getWidth());
                                                            break;

                                                        }
                                                    }


                                                    // Builds a presentation only when a saved startup
                                                    // row supplied an icon.
                                                    if (startupIcon != null) {
                                                        if (startupdialog) {
                                                            // Full-screen, untitled and not cancelable, so
                                                            // neither back nor an outside touch closes it; only
                                                            // the close image, a click report or the key
                                                            // listener below dismisses it.
                                                            d = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                            d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                                            d.setCancelable(false);
                                                            d.setContentView(R.layout.startupad);
                                                            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                                            // imageView1 shows the ad picture and imageView2 is
                                                            // the close button; close is kept in a field because
                                                            // a listener is attached to it again further down.
                                                            ImageView iv = (ImageView) d.findViewById(R.id.imageView1);
                                                            close = (ImageView) d.findViewById(R.id.imageView2);

                                                            iv.setImageBitmap(startupIcon);
                                                            // Reacts to touch events on the image rather than to
                                                            // clicks; returning false leaves each event
                                                            // unconsumed.
                                                            iv.setOnTouchListener(new View.OnTouchListener() {

                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    // "APK" ads are handed to DownloadReceiver by an
                                                                    // explicit broadcast. The last path segment of the
                                                                    // URL becomes receiver_path; for a URL ending in
                                                                    // /files/app.apk it is app.apk.
                                                                    if (startupdownloadtype.equals("APK")) {

                                                                        Uri selectedUri = Uri.parse(startupurl);
                                                                        String receiverpath = selectedUri.getLastPathSegment();
                                                                        CallingClicks();
                                                                        Intent i = new Intent(startActivity.this, DownloadReceiver.class);
                                                                        i.putExtra("receiver_path", receiverpath);
                                                                        i.putExtra("url", startupurl);
                                                                        i.putExtra("appname", startupapppname);
                                                                        i.putExtra("apppkg", startuppkgname);
                                                                        sendBroadcast(i);

                                                                    } else if (startupdownloadtype.equals("GOOGLE PLAY")) {
                                                                        // Store links get the referrer added: a URL ending
                                                                        // in ?id=pkg becomes ?id=pkg&referrer= followed by
                                                                        // this package name. It is built in a local
                                                                        // variable, so startupurl itself is unchanged.
                                                                        String referredurl = startupurl + "&" + "referrer=" + CurrentmPackageName;
                                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(referredurl));
                                                                        startActivity(browserIntent);
                                                                        CallingClicks();

                                                                    }
                                                                    // Returning false lets the view's own touch handling
                                                                    // run as well.
                                                                    return false;
                                                                }

                                                                // Reports the click by posting the startup slno as a
                                                                // form parameter; both the success and the error
                                                                // callback dismiss d, so the dialog closes once the
                                                                // report ends either way.
                                                                private void CallingClicks() {
                                                                    StringRequest stringRequest = new StringRequest(Request.Method.POST, AdsApi.Api_server_clicks, new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            d.dismiss();
                                                                        }

                                                                    }, new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            d.dismiss();
                                                                        }
                                                                    }) {

                                                                        @Override
                                                                        protected Map<String, String> getParams() {
                                                                            Map<String, String> params = new HashMap<String, String>();
                                                                            // Reads the startupslno field at the time Volley
                                                                            // builds the body, not when the listener was
                                                                            // attached.
                                                                            params.put("slno", startupslno);

                                                                            return params;
                                                                        }
                                                                    };
                                                                    clicksQueue.add(stringRequest);

                                                                }
                                                            });

                                                            // Closes the dialog without reporting a click.
                                                            close.setOnClickListener(new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    d.dismiss();
                                                                }
                                                            });
                                                            // Consumes every key while the dialog is up. Back
                                                            // sleeps 300 ms on the main thread, freezing the
                                                            // screen for that time, then dismisses; any other
                                                            // key is swallowed.
                                                            d.setOnKeyListener(new Dialog.OnKeyListener() {

                                                                @Override
                                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                        try {
                                                                            Thread.sleep(300);
                                                                            d.dismiss();
                                                                        } catch (InterruptedException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                    return true;
                                                                }
                                                            });

                                                        } else if (showStartupAlert) {
                                                            // Volley already calls onResponse on the main
                                                            // thread, so this only queues the dialog to run
                                                            // after the current callback.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {


                                                                    // Skips the alert when the activity is finishing, so
                                                                    // no window is attached to a closing activity.
                                                                    if (!isFinishing()) {
                                                                        // Kept in alert1 so the click report callbacks can
                                                                        // dismiss the alert later.
                                                                        alert1 = new AlertDialog.Builder(
                                                                                startActivity.this)
                                                                                .setTitle(startupapppname)
                                                                                .setMessage(
                                                                                        "Install and Enjoy the Best app which is top Rated")
                                                                                .setPositiveButton("Install",
                                                                                        new DialogInterface.OnClickListener() {
                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                try {

                                                                                                    // The same two download types as the full-screen
                                                                                                    // dialog; this branch writes the referrer back into
                                                                                                    // the startupurl field instead of a local variable.
                                                                                                    if (startupdownloadtype.equals("GOOGLE PLAY")) {
                                                                                                        startupurl = startupurl + "&" + "referrer=" + CurrentmPackageName;
                                                                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(startupurl));
                                                                                                        startActivity(browserIntent);
                                                                                                        CallingAlertClicks();
                                                                                                    } else if (startupdownloadtype.equals("APK")) {

                                                                                                        Uri selectedUri = Uri.parse(startupurl);
                                                                                                        String receiverpath = selectedUri.getLastPathSegment();
                                                                                                        CallingAlertClicks();
                                                                                                        Intent i = new Intent(startActivity.this, DownloadReceiver.class);
                                                                                                        i.putExtra("receiver_path", receiverpath);
                                                                                                        i.putExtra("url", startupurl);
                                                                                                        i.putExtra("appname", startupapppname);
                                                                                                        i.putExtra("apppkg", startuppkgname);
                                                                                                        sendBroadcast(i);

                                                                                                    }
                                                                                                } catch (Exception e) {
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                                // Closes the alert right after starting the install
                                                                                                // path; the later alert1.dismiss from the click
                                                                                                // report acts on an already closed dialog.
                                                                                                dialog.dismiss();
                                                                                            }

                                                                                            // Same click report as the dialog version, posting
                                                                                            // startupslno, but dismissing alert1 when it ends.
                                                                                            private void CallingAlertClicks() {
                                                                                                StringRequest stringRequest = new StringRequest(Request.Method.POST, AdsApi.Api_server_clicks, new Response.Listener<String>() {
                                                                                                    @Override
                                                                                                    public void onResponse(String response) {
                                                                                                        alert1.dismiss();

                                                                                                    }

                                                                                                }, new Response.ErrorListener() {
                                                                                                    @Override
                                                                                                    public void onErrorResponse(VolleyError error) {
                                                                                                        alert1.dismiss();
                                                                                                    }
                                                                                                }) {

                                                                                                    @Override
                                                                                                    protected Map<String, String> getParams() {
                                                                                                        Map<String, String> params = new HashMap<String, String>();
                                                                                                        params.put("slno", startupslno);

                                                                                                        return params;
                                                                                                    }
                                                                                                };
                                                                                                clicksQueue.add(stringRequest);
                                                                                            }
                                                                                        })
                                                                                .setNegativeButton("Close",
                                                                                        new DialogInterface.OnClickListener() {
                                                                                            // Close only dismisses the alert; no click is
                                                                                            // reported.
                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                dialog.dismiss();
                                                                                            }
                                                                                        }).setIcon(new BitmapDrawable(getResources(), startupIcon))
                                                                                .show();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }

                                                }

                                                // d exists here because startupdialog is set in the
                                                // same loop that assigns startupIcon, and the build
                                                // step above ran for that case.
                                                if (startupdialog) {
                                                    d.show();
                                                    // Attaches the same close behaviour as the build
                                                    // step again, replacing the earlier listener.
                                                    close.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            d.dismiss();
                                                        }
                                                    });
                                                }


                                                // Rebuilds the exit set from totalAds: exit entries
                                                // that are neither this app nor installed are
                                                // appended after the optional startup entry, up to a
                                                // total list size of 10 with a startup ad or 9
                                                // without.
                                                if (eraseexitad) {
                                                    if (totalAds.size() != 0) {
                                                        for (int i = 0; i < totalAds.size(); i++) {
                                                            String webAppPackage = totalAds.get(i).getPackagename();
                                                            if (!CurrentmPackageName.equals(
                                                                    webAppPackage)) {

                                                                if (!InstalledAppsList.contains(webAppPackage)) {
                                                                    // Only exit entries are taken here; the startup
                                                                    // choice was made above.
                                                                    if (totalAds.get(i).getAdtype().equals("exit")) {

                                                                        String exitappname = totalAds.get(i).getAppname();
                                                                        String exitslno = totalAds.get(i).getSlno();
                                                                        String exitpkgname = totalAds.get(i).getPackagename();
                                                                        String exitgoogleplayurl = totalAds.get(i).getGurl();
                                                                        String exitimageurl = totalAds.get(i).getImageUrl();
                                                                        String downloadType = totalAds.get(i).getDownloadType();

                                                                        String adtype = "exit";


                                                                        AdType_List.add(adtype);
                                                                        AppName_List.add(exitappname);
                                                                        DownloadType_List.add(downloadType);
                                                                        Slno_List.add(exitslno);
                                                                        Package_List.add(exitpkgname);
                                                                        AdIcon_List.add(exitimageurl);
                                                                        Url_List.add(exitgoogleplayurl);

                                                                        // Worked example: with a startup ad queued the list
                                                                        // starts at 1, so the loop stops when it reaches 10
                                                                        // entries, that is 9 exit ads; without one it stops
                                                                        // at 9 entries, also 9 exit ads.
                                                                        if (AdIcon_List.size() == (startupexist ? 10 : 9)) {


                                                                            break;
                                                                        } else {
                                                                            // exitupexist is set for each entry added below the
                                                                            // cap; the entry that reaches the cap is kept but
                                                                            // the loop ends.
                                                                            exitupexist = true;

                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                } else if (!eraseexitad) {

                                                    // Reuses every saved exit row with no cap. Each row
                                                    // is appended to the grid lists and to both bean
                                                    // lists in the same order, so position i in either
                                                    // grid maps to index i in the grid lists.
                                                    for (int i = 0; i < GotAds.size(); i++) {

                                                        String Adtype = GotAds.get(i).getType();

                                                        if (Adtype.equals("exit")) {


                                                            String pname = GotAds.get(i).getPackagename();
                                                            String nameapp = GotAds.get(i).getAppname();
                                                            String googleurl = GotAds.get(i).getGoogleplayurl();
                                                            String slno = GotAds.get(i).getSlno();

                                                            Bitmap appIcon = GotAds.get(i).getAppIcon();
                                                            String downloadType = GotAds.get(i).getDownloadType();
                                                            GridSlno.add(slno);
                                                            GridAppName.add(nameapp);
                                                            GridPackageName.add(pname);
                                                            GridUrl.add(googleurl);
                                                            GridDownloadType.add(downloadType);


                                                            // One ExitBean is shared by the dialog list and the
                                                            // in-page list.
                                                            exitBean = new ExitBean(appIcon, slno, pname, nameapp, googleurl,
                                                                    downloadType);
                                                            InAppExitAdList.add(exitBean);
                                                            exitAdList.add(exitBean);


                                                        }
                                                    }
                                                }


                                                // Builds the exit dialog only when saved exit ads
                                                // were loaded above; when the exit set is being
                                                // rebuilt, onPostExecute builds it after the
                                                // download.
                                                if (exitAdList.size() != 0) {

                                                    // Untitled and not cancelable; it can be closed only
                                                    // by its buttons or by a tap on an ad.
                                                    exitAd = new Dialog(context);
                                                    exitAd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                                    exitAd.setCancelable(false);
                                                    exitAd.setContentView(R.layout.exitad);
                                                    exitAd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                    GridView grid = (GridView) exitAd.findViewById(R.id.gridView1);
                                                    Button moreApps = (Button) exitAd.findViewById(R.id.button1);
                                                    Button exit = (Button) exitAd.findViewById(R.id.button2);
                                                    TextView view1 = (TextView) exitAd.findViewById(R.id.textView1);


                                                    if (exitAdList.size() != 0) {

                                                        // exitupdialog makes onBackPressed show this dialog
                                                        // instead of leaving the screen.
                                                        GridAdapter adapter = new GridAdapter(context, R.layout.single_grid, exitAdList);
                                                        grid.setAdapter(adapter);
                                                        exitupdialog = true;
                                                        // More apps hides the dialog instead of dismissing
                                                        // it, so the next back press shows the same dialog
                                                        // again.
                                                        moreApps.setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                exitAd.hide();
                                                            }
                                                        });

                                                        // Exit dismisses the dialog, brings up the home
                                                        // screen and finishes this activity.
                                                        exit.setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                exitAd.dismiss();
                                                                Intent i = new Intent();
                                                                i.setAction(Intent.ACTION_MAIN);
                                                                i.addCategory(Intent.CATEGORY_HOME);
                                                                context.startActivity(i);
                                                                finish();
                                                            }
                                                        });


                                                        // Looks up the tapped position in the grid lists;
                                                        // this works only while the adapter shows exitAdList
                                                        // in the order those lists were filled.
                                                        grid.setOnItemClickListener(new OnItemClickListener() {

                                                            @Override
                                                            public void onItemClick(AdapterView<?> parent,
                                                                                    View view, int position, long id) {
                                                                // Download types other than "GOOGLE PLAY" and "APK"
                                                                // fall through both branches and the tap does
                                                                // nothing.
                                                                String getDownloadType = GridDownloadType.get(position);


                                                                if (getDownloadType.equals("GOOGLE PLAY")) {
                                                                    selectedgridslno = GridSlno.get(position);
                                                                    selectedgridurl = GridUrl.get(position);

                                                                    // Adds the referrer to the stored field, so the
                                                                    // click report reads the matching slno while the
                                                                    // browser intent uses the referred URL.
                                                                    selectedgridurl = selectedgridurl + "&" + "referrer=" + CurrentmPackageName;
                                                                    exitAd.dismiss();
                                                                    // Queued before the browser intent starts; the
                                                                    // request runs on Volley's threads and its callbacks
                                                                    // dismiss the already closed dialog.
                                                                    CallingGridClicks();
                                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedgridurl));
                                                                    startActivity(i);


                                                                } else if (getDownloadType.equals("APK")) {
                                                                    // The APK path copies name and package as well,
                                                                    // because DownloadReceiver gets all of them as
                                                                    // extras.
                                                                    selectedgridslno = GridSlno.get(position);
                                                                    selectedgridurl = GridUrl.get(position);
                                                                    selectedgridappname = GridAppName.get(position);
                                                                    selectedgridpkgname = GridPackageName.get(position);

                                                                    // For a URL ending in /files/app.apk the
                                                                    // receiver_path extra is app.apk.
                                                                    Uri selectedUri = Uri.parse(selectedgridurl);
                                                                    String receiverpath = selectedUri.getLastPathSegment();
                                                                    Log.d("test", "Receiver Path is " + receiverpath);
                                                                    exitAd.dismiss();
                                                                    CallingGridClicks();
                                                                    Intent i = new Intent(startActivity.this, DownloadReceiver.class);
                                                                    i.putExtra("receiver_path", receiverpath);
                                                                    i.putExtra("url", selectedgridurl);
                                                                    i.putExtra("appname", selectedgridappname);
                                                                    i.putExtra("apppkg", selectedgridpkgname);
                                                                    sendBroadcast(i);
                                                                }

                                                            }

                                                            private void CallingGridClicks() {
                                                                Log.i("test", "Calling Grid Clicks");
                                                                StringRequest stringRequest = new StringRequest(Request.Method.POST, AdsApi.Api_server_clicks, new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        Log.d("test", "the response is " + response);
                                                                        exitAd.dismiss();
                                                                    }

                                                                }, new Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error) {
                                                                        Log.d("test", "the error is " + error);
                                                                        exitAd.dismiss();
                                                                    }
                                                                }) {

                                                                    @Override
                                                                    protected Map<String, String> getParams() {
                                                                        Map<String, String> params = new HashMap<String, String>();
                                                                        Log.d("test", "slno of grid is " + selectedgridslno);
                                                                        params.put("slno", selectedgridslno);

                                                                        return params;
                                                                    }
                                                                };
                                                                clicksQueue.add(stringRequest);
                                                            }
                                                        });


                                                    }
                                                }


                                                // The in-page grid in the start layout is made
                                                // visible only when exit ads exist. It shares the
                                                // grid lists with the exit dialog, and exitAd exists
                                                // here because both bean lists were filled in the
                                                // same loop.
                                                if (InAppExitAdList.size() != 0) {
                                                    show_ads.setVisibility(View.VISIBLE);
                                                    InAppSingleGridAdapter adapter = new InAppSingleGridAdapter(context, R.layout.inapp_single_grid,
                                                            InAppExitAdList);
                                                    InAppgridView.setAdapter(adapter);

                                                    // Same tap handling as the exit dialog grid;
                                                    // exitAd.dismiss is called even though this grid is
                                                    // outside that dialog.
                                                    InAppgridView.setOnItemClickListener(new OnItemClickListener() {

                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent,
                                                                                View view, int position, long id) {
                                                            String getDownloadType = GridDownloadType.get(position);


                                                            if (getDownloadType.equals("GOOGLE PLAY")) {
                                                                selectedgridslno = GridSlno.get(position);
                                                                selectedgridurl = GridUrl.get(position);

                                                                selectedgridurl = selectedgridurl + "&" + "referrer=" + CurrentmPackageName;
                                                                // Dismissing exitAd here is harmless when the exit
                                                                // dialog is not showing.
                                                                exitAd.dismiss();
                                                                CallingInAppGridClicks();
                                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedgridurl));
                                                                startActivity(i);


                                                            } else if (getDownloadType.equals("APK")) {
                                                                selectedgridslno = GridSlno.get(position);
                                                                selectedgridurl = GridUrl.get(position);
                                                                selectedgridappname = GridAppName.get(position);
                                                                selectedgridpkgname = GridPackageName.get(position);

                                                                Uri selectedUri = Uri.parse(selectedgridurl);
                                                                String receiverpath = selectedUri.getLastPathSegment();
                                                                Log.d("test", "Receiver Path is " + receiverpath);
                                                                exitAd.dismiss();
                                                                CallingInAppGridClicks();
                                                                Intent i = new Intent(startActivity.this, DownloadReceiver.class);
                                                                i.putExtra("receiver_path", receiverpath);
                                                                i.putExtra("url", selectedgridurl);
                                                                i.putExtra("appname", selectedgridappname);
                                                                i.putExtra("apppkg", selectedgridpkgname);
                                                                sendBroadcast(i);
                                                            }

                                                        }

                                                        // Posts selectedgridslno to the click endpoint and
                                                        // dismisses exitAd when the request succeeds or
                                                        // fails.
                                                        private void CallingInAppGridClicks() {
                                                            Log.i("test", "Calling In App Grid Clicks");
                                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, AdsApi.Api_server_clicks, new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    Log.d("test", "the response is " + response);
                                                                    exitAd.dismiss();
                                                                }

                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    Log.d("test", "the error is " + error);
                                                                    exitAd.dismiss();
                                                                }
                                                            }) {

                                                                @Override
                                                                protected Map<String, String> getParams() {
                                                                    Map<String, String> params = new HashMap<String, String>();
                                                                    Log.d("test", "slno of grid is " + selectedgridslno);
                                                                    params.put("slno", selectedgridslno);

                                                                    return params;
                                                                }
                                                            };
                                                            clicksQueue.add(stringRequest);
                                                        }
                                                    });


                                                }


                                                // Starts the icon download when the stored path
                                                // queued a replacement startup ad or rebuilt exit
                                                // ads.
                                                if (startupexist || exitupexist) {
                                                    Log.e("test", "To download db cmg in download Images");
                                                    DownloadingImages();


                                                }
                                            } else {
                                                // New config id: the saved id and both ad tables are
                                                // cleared, so nothing from the previous ad list
                                                // survives.
                                                saveId.deleteConfig(context);
                                                saveId.insertConfig(configId, context);
                                                AdTable.deleteAllRecords(context);
                                                ads_saved.deleteAllRecords(context);
                                                // Fresh parallel lists and StoreAllAds for the new
                                                // answer.
                                                AdType_List = new ArrayList<String>();
                                                DownloadType_List = new ArrayList<String>();
                                                Slno_List = new ArrayList<>();
                                                AppName_List = new ArrayList<>();
                                                AdIcon_List = new ArrayList<String>();
                                                Url_List = new ArrayList<String>();
                                                Package_List = new ArrayList<String>();
                                                StoreAllAds = new ArrayList<AdBean>();

                                                saveId.insertConfig(configId, context);
                                                // Expects an "adds" object with "startup" and "exit"
                                                // arrays whose items carry package, slno, appname,
                                                // gurl, addicon and dtype. Any missing key throws
                                                // JSONException, and the catch block clears all
                                                // stored state.
                                                JSONObject jobj = response.getJSONObject("adds");
                                                JSONArray startuparray = jobj.getJSONArray("startup");
                                                JSONArray exitarray = jobj.getJSONArray("exit");
                                                // Every startup ad from the answer goes into
                                                // AdTable, installed or not, so a later launch with
                                                // the same config can choose a replacement from it.
                                                if (startuparray.length() != 0) {

                                                    for (int i = 0; i < startuparray.length(); i++) {


                                                        String packagename = startuparray.getJSONObject(i).getString("package");
                                                        String slno = startuparray.getJSONObject(i).getString("slno");
                                                        String appname = startuparray.getJSONObject(i).getString("appname");
                                                        String googleplayurl = startuparray.getJSONObject(i).getString("gurl");
                                                        String imageurl = startuparray.getJSONObject(i).getString("addicon");
                                                        String downloadType = startuparray.getJSONObject(i).getString("dtype");
                                                        String adtype = "startup";

                                                        // Each bean is kept in StoreAllAds for the picks
                                                        // below and also written to AdTable.
                                                        ads_bean = new AdBean(slno, appname, googleplayurl, imageurl, packagename, adtype, downloadType);
                                                        StoreAllAds.add(ads_bean);
                                                        AdTable.Insert(context, ads_bean);

                                                    }
                                                }


                                                // Exit ads are stored the same way, after all
                                                // startup ads, so StoreAllAds lists startup entries
                                                // first.
                                                if (exitarray.length() != 0) {

                                                    for (int j = 0; j < exitarray.length(); j++) {


                                                        String packagename = exitarray.getJSONObject(j).getString("package");
                                                        String slno = exitarray.getJSONObject(j).getString("slno");
                                                        String appname = exitarray.getJSONObject(j).getString("appname");
                                                        String googleplayurl = exitarray.getJSONObject(j).getString("gurl");
                                                        String imageurl = exitarray.getJSONObject(j).getString("addicon");
                                                        String downloadType = exitarray.getJSONObject(j).getString("dtype");
                                                        String adtype = "exit";

                                                        ads_bean = new AdBean(slno, appname, googleplayurl, imageurl, packagename, adtype, downloadType);
                                                        StoreAllAds.add(ads_bean);
                                                        AdTable.Insert(context, ads_bean);

                                                    }

                                                }

                                                // Chooses the first startup ad that is neither this
                                                // app nor installed, so at most one startup ad is
                                                // queued.
                                                if (StoreAllAds.size() != 0) {
                                                    for (int i = 0; i < StoreAllAds.size(); i++) {
                                                        String webAppPackage = StoreAllAds.get(i).getPackagename();
                                                        // Ads for this app itself are skipped.
                                                        if (CurrentmPackageName.equals(
                                                                webAppPackage)) {
                                                            continue;
                                                        } else {
                                                            // Ads for apps already installed are skipped.
                                                            if (InstalledAppsList.contains(webAppPackage)) {
                                                                continue;
                                                            } else {

                                                                if (StoreAllAds.get(i).getAdtype().equals("startup")) {

                                                                    String startupappname = StoreAllAds.get(i).getAppname();
                                                                    String startupslno = StoreAllAds.get(i).getSlno();
                                                                    String startuppkgname = StoreAllAds.get(i).getPackagename();
                                                                    String startupgoogleplayurl = StoreAllAds.get(i).getGurl();
                                                                    String startupimageurl = StoreAllAds.get(i).getImageUrl();
                                                                    String downloadType = StoreAllAds.get(i).getDownloadType();
                                                                    String adtype = "startup";

                                                                    AdType_List.add(adtype);
                                                                    AppName_List.add(startupappname);
                                                                    DownloadType_List.add(downloadType);
                                                                    Slno_List.add(startupslno);
                                                                    Package_List.add(startuppkgname);
                                                                    AdIcon_List.add(startupimageurl);
                                                                    Url_List.add(startupgoogleplayurl);

                                                                    // Marks the startup pick, which makes the download
                                                                    // task run.
                                                                    startupexist = true;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // Appends eligible exit ads after the startup pick
                                                // until the lists hold 10 entries: 9 exit ads when a
                                                // startup ad was queued, 10 when none was.
                                                if (StoreAllAds.size() != 0) {
                                                    for (int i = 0; i < StoreAllAds.size(); i++) {
                                                        String webAppPackage = StoreAllAds.get(i).getPackagename();
                                                        if (CurrentmPackageName.equals(
                                                                webAppPackage)) {
                                                            continue;
                                                        } else {
                                                            if (InstalledAppsList.contains(webAppPackage)) {
                                                                continue;
                                                            } else {

                                                                if (StoreAllAds.get(i).getAdtype().equals("exit")) {

                                                                    String exitappname = StoreAllAds.get(i).getAppname();
                                                                    String exitslno = StoreAllAds.get(i).getSlno();
                                                                    String exitpkgname = StoreAllAds.get(i).getPackagename();
                                                                    String exitgoogleplayurl = StoreAllAds.get(i).getGurl();
                                                                    String exitimageurl = StoreAllAds.get(i).getImageUrl();
                                                                    String downloadType = StoreAllAds.get(i).getDownloadType();
                                                                    String adtype = "exit";

                                                                    AdType_List.add(adtype);
                                                                    AppName_List.add(exitappname);
                                                                    DownloadType_List.add(downloadType);
                                                                    Slno_List.add(exitslno);
                                                                    Package_List.add(exitpkgname);
                                                                    AdIcon_List.add(exitimageurl);
                                                                    Url_List.add(exitgoogleplayurl);

                                                                    // The entry that makes the size 10 is kept and the
                                                                    // loop stops; earlier entries set exitupexist.
                                                                    if (AdIcon_List.size() == 10) {
                                                                        break;

                                                                    } else {
                                                                        exitupexist = true;

                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }


                                                // Downloads icons only when at least one ad was
                                                // queued; otherwise no dialog or grid is shown for
                                                // this answer.
                                                if (startupexist || exitupexist) {


                                                    DownloadingImages();

                                                }
                                            }
                                        }


                                    } else {
                                        // No saved config id yet: the answer is parsed and stored
                                        // without clearing the tables first.
                                        if (configId != null) {

                                            AdType_List = new ArrayList<String>();
                                            DownloadType_List = new ArrayList<String>();
                                            Slno_List = new ArrayList<>();
                                            AppName_List = new ArrayList<>();
                                            AdIcon_List = new ArrayList<String>();
                                            Url_List = new ArrayList<String>();
                                            Package_List = new ArrayList<String>();
                                            StoreAllAds = new ArrayList<AdBean>();

                                            // The id is stored before the ads are parsed; if
                                            // parsing throws, the catch block deletes it again so
                                            // the next launch fetches afresh.
                                            saveId.insertConfig(configId, context);
                                            // Same layout as above: "adds" holding "startup" and
                                            // "exit" arrays with the six string fields per ad.
                                            JSONObject jobj = response.getJSONObject("adds");
                                            JSONArray startuparray = jobj.getJSONArray("startup");
                                            JSONArray exitarray = jobj.getJSONArray("exit");
                                            // Each startup ad goes to StoreAllAds and to AdTable,
                                            // installed or not.
                                            if (startuparray.length() != 0) {

                                                for (int i = 0; i < startuparray.length(); i++) {


                                                    String packagename = startuparray.getJSONObject(i).getString("package");
                                                    String slno = startuparray.getJSONObject(i).getString("slno");
                                                    String appname = startuparray.getJSONObject(i).getString("appname");
                                                    String googleplayurl = startuparray.getJSONObject(i).getString("gurl");
                                                    String imageurl = startuparray.getJSONObject(i).getString("addicon");
                                                    String downloadType = startuparray.getJSONObject(i).getString("dtype");
                                                    String adtype = "startup";

                                                    ads_bean = new AdBean(slno, appname, googleplayurl, imageurl, packagename, adtype, downloadType);
                                                    StoreAllAds.add(ads_bean);
                                                    AdTable.Insert(context, ads_bean);

                                                }
                                            }


                                            // Exit ads follow the startup ads in StoreAllAds and
                                            // in AdTable.
                                            if (exitarray.length() != 0) {

                                                for (int j = 0; j < exitarray.length(); j++) {


                                                    String packagename = exitarray.getJSONObject(j).getString("package");
                                                    String slno = exitarray.getJSONObject(j).getString("slno");
                                                    String appname = exitarray.getJSONObject(j).getString("appname");
                                                    String googleplayurl = exitarray.getJSONObject(j).getString("gurl");
                                                    String imageurl = exitarray.getJSONObject(j).getString("addicon");
                                                    String downloadType = exitarray.getJSONObject(j).getString("dtype");
                                                    String adtype = "exit";

                                                    ads_bean = new AdBean(slno, appname, googleplayurl, imageurl, packagename, adtype, downloadType);
                                                    StoreAllAds.add(ads_bean);
                                                    AdTable.Insert(context, ads_bean);

                                                }

                                            }

                                            // Queues at most one startup ad: the first that is
                                            // neither this app nor installed.
                                            if (StoreAllAds.size() != 0) {
                                                for (int i = 0; i < StoreAllAds.size(); i++) {
                                                    String webAppPackage = StoreAllAds.get(i).getPackagename();
                                                    if (CurrentmPackageName.equals(
                                                            webAppPackage)) {
                                                        continue;
                                                    } else {
                                                        if (InstalledAppsList.contains(webAppPackage)) {
                                                            continue;
                                                        } else {

                                                            if (StoreAllAds.get(i).getAdtype().equals("startup")) {

                                                                String startupappname = StoreAllAds.get(i).getAppname();
                                                                String startupslno = StoreAllAds.get(i).getSlno();
                                                                String startuppkgname = StoreAllAds.get(i).getPackagename();
                                                                String startupgoogleplayurl = StoreAllAds.get(i).getGurl();
                                                                String startupimageurl = StoreAllAds.get(i).getImageUrl();
                                                                String downloadType = StoreAllAds.get(i).getDownloadType();
                                                                String adtype = "startup";

                                                                AdType_List.add(adtype);
                                                                AppName_List.add(startupappname);
                                                                DownloadType_List.add(downloadType);
                                                                Slno_List.add(startupslno);
                                                                Package_List.add(startuppkgname);
                                                                AdIcon_List.add(startupimageurl);
                                                                Url_List.add(startupgoogleplayurl);

                                                                startupexist = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Appends eligible exit ads until the parallel lists
                                            // hold 10 entries.
                                            if (StoreAllAds.size() != 0) {
                                                for (int i = 0; i < StoreAllAds.size(); i++) {
                                                    String webAppPackage = StoreAllAds.get(i).getPackagename();
                                                    if (CurrentmPackageName.equals(
                                                            webAppPackage)) {
                                                        continue;
                                                    } else {
                                                        if (InstalledAppsList.contains(webAppPackage)) {
                                                            continue;
                                                        } else {

                                                            if (StoreAllAds.get(i).getAdtype().equals("exit")) {

                                                                String exitappname = StoreAllAds.get(i).getAppname();
                                                                String exitslno = StoreAllAds.get(i).getSlno();
                                                                String exitpkgname = StoreAllAds.get(i).getPackagename();
                                                                String exitgoogleplayurl = StoreAllAds.get(i).getGurl();
                                                                String exitimageurl = StoreAllAds.get(i).getImageUrl();
                                                                String downloadType = StoreAllAds.get(i).getDownloadType();
                                                                String adtype = "exit";

                                                                AdType_List.add(adtype);
                                                                AppName_List.add(exitappname);
                                                                DownloadType_List.add(downloadType);
                                                                Slno_List.add(exitslno);
                                                                Package_List.add(exitpkgname);
                                                                AdIcon_List.add(exitimageurl);
                                                                Url_List.add(exitgoogleplayurl);
                                                                // With a startup ad already queued this stops after
                                                                // 9 exit ads, without one after 10.
                                                                if (AdIcon_List.size() == 10) {

                                                                    break;

                                                                } else {
                                                                    exitupexist = true;

                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Starts the icon download when something was queued.
                                            if (startupexist || exitupexist) {

                                                DownloadingImages();


                                            }
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // a broken answer leaves no saved config id, so the next launch fetches the ads again
                                saveId.deleteConfig(context);
                                AdTable.deleteAllRecords(context);
                                ads_saved.deleteAllRecords(context);

                            }
                        }
                    },
                    new Response.ErrorListener() {

                        // Network errors are ignored: no ads are shown this launch, and the saved
                        // config and tables stay as they were.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // The request runs asynchronously; the callbacks above fire later on the main thread.
            queue.add(jsonObjReq);


        }
    }


    /**
     * erasestartupad and eraseexitad are set when a saved ad's app is now installed; startupdialog
     * selects the full-screen startup dialog; exitupdialog makes back show the exit dialog. No
     * code here sets any of them back to false.
     */
    boolean erasestartupad;
    boolean eraseexitad;
    boolean startupdialog;
    boolean exitupdialog;

    /**
     * Passes the current AdIcon_List object; the task keeps that reference while it downloads.
     */
    protected void DownloadingImages() {
        new DownloadImagesAsyncTask(AdIcon_List).execute();
    }

    /**
     * Inner, non-static class, so it reads and replaces the activity's fields directly, including
     * the parallel lists in onPostExecute.
     */
    class DownloadImagesAsyncTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
        ArrayList<String> adIcon_List;
        /**
         * Turns each icon URL into a Bitmap through its downloadingImage method.
         */
        downloadImage imageDownlaod;

        public DownloadImagesAsyncTask(ArrayList<String> adIcon_List) {
            imageDownlaod = new downloadImage();
            this.adIcon_List = adIcon_List;
        }

        /**
         * Runs on a background thread and downloads the icons one after another in list order, so
         * result index i belongs to list index i.
         */
        @Override
        protected ArrayList<Bitmap> doInBackground(Void... params) {
            // The AdsImages field is replaced from the background thread on each run.
            AdsImages = new ArrayList<Bitmap>();
            for (int i = 0; i < adIcon_List.size(); i++) {
                Bitmap bmp = imageDownlaod.downloadingImage(adIcon_List
                        .get(i));
                AdsImages.add(bmp);

            }
            return AdsImages;

        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> result) {
            super.onPostExecute(result);

            // Runs on the main thread. Clears the exit and grid lists so they are rebuilt only
            // from the saved-ads table below, replacing any exit dialog or grid the response
            // handler built earlier.
            exitAdList = new ArrayList<ExitBean>();
            InAppExitAdList = new ArrayList<ExitBean>();
            GridUrl = new ArrayList<String>();
            GridSlno = new ArrayList<String>();
            GridAppName = new ArrayList<String>();
            GridPackageName = new ArrayList<String>();
            GridDownloadType = new ArrayList<String>();

            // Zips bitmaps with the seven parallel lists by index and saves each ad with its
            // bitmap in the saved-ads table. result has one entry per icon URL, which matches the
            // other lists because they are always appended together.
            for (int i = 0; i < result.size(); i++) {
                String appname = AppName_List.get(i);
                String slno = Slno_List.get(i);
                String googleplayurl = Url_List.get(i);
                String pkgname = Package_List.get(i);
                String Adtype = AdType_List.get(i);
                Bitmap AdIcon = result.get(i);
                String DownloadType = DownloadType_List.get(i);

                saved_bean = new SavedAdsBean(appname, googleplayurl, slno, pkgname, Adtype, AdIcon, DownloadType);
                // Appends to the saved-ads table; rows kept from an earlier run, such as a startup
                // ad when only the exit set was rebuilt, stay in it as well.
                ads_saved.Insert(context, saved_bean);

            }

            // d1 is built every time but shown only when startupdialog is set; otherwise it is
            // dismissed at the end.
            d1 = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            d1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, like d; back is handled by the key listener attached after showing.
            d1.setCancelable(false);
            d1.setContentView(R.layout.startupad);
            d1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ImageView iv = (ImageView) d1.findViewById(R.id.imageView1);

            ImageView close = (ImageView) d1.findViewById(R.id.imageView2);
            // Creates a new exit dialog; the field now points at it, so the back press and every
            // listener that dismisses exitAd act on this instance.
            exitAd = new Dialog(context);
            exitAd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            exitAd.setCancelable(false);
            exitAd.setContentView(R.layout.exitad);
            exitAd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            GridView grid = (GridView) exitAd.findViewById(R.id.gridView1);
            Button moreApps = (Button) exitAd.findViewById(R.id.button1);
            Button exit = (Button) exitAd.findViewById(R.id.button2);
            TextView view1 = (TextView) exitAd.findViewById(R.id.textView1);
            // Reads back every saved ad, the rows just inserted together with any kept from
            // earlier runs.
            ArrayList<SavedAdsBean> getAds = ads_saved.GetAllAds(context);

            // No break here: with several startup rows the fields end up holding the last one,
            // while showStartupAlert and startupdialog may each have been set by any of them.
            for (int i = 0; i < getAds.size(); i++) {

                String AdType = getAds.get(i).getType();

                if (AdType.equals("startup")) {


                    startupIcon = getAds.get(i).getAppIcon();
                    startupurl = getAds.get(i).getGoogleplayurl();
                    startupslno = getAds.get(i).getSlno();
                    startupdownloadtype = getAds.get(i).getDownloadType();
                    startupapppname = getAds.get(i).getAppname();
                    startuppkgname = getAds.get(i).getPackagename();

                    // Square icon: alert with the icon; any other shape: full-screen dialog. A 512
                    // by 512 icon sets showStartupAlert, a 480 by 800 icon sets startupdialog.
                    if (startupIcon.getWidth() == startupIcon.getHeight()) {

                        showStartupAlert = true;
                    } else {

                        startupdialog = true;
                    }

                    Log.i("test", "startup Icon Height and width is " + startupIcon.getWidth() + "  " + startupIcon.getHeight());
                }
            }

            // Each saved exit row is appended to the grid lists and to both bean lists in the same
            // order, keeping tapped positions aligned with the grid lists.
            for (int j = 0; j < getAds.size(); j++) {
                String AdType = getAds.get(j).getType();
                if (AdType.equals("exit")) {


                    String packagename = getAds.get(j).getPackagename();
                    Bitmap ExitAdIcon = getAds.get(j).getAppIcon();
                    String url = getAds.get(j).getGoogleplayurl();
                    String slno = getAds.get(j).getSlno();
                    String appname = getAds.get(j).getAppname();
                    String downloadType = getAds.get(j).getDownloadType();

                    // Appended together with exitBean below, so GridSlno index i and exitAdList
                    // index i describe the same ad.
                    GridSlno.add(slno);
                    GridAppName.add(appname);
                    GridPackageName.add(packagename);
                    GridUrl.add(url);
                    GridDownloadType.add(downloadType);
                    exitBean = new ExitBean(ExitAdIcon, slno, packagename, appname, url, downloadType);
                    exitAdList.add(exitBean);
                    InAppExitAdList.add(exitBean);


                }
            }
            // With at least one exit ad, the dialog grid gets its adapter and exitupdialog makes
            // the back key show it.
            if (exitAdList.size() != 0) {

                GridAdapter adapter = new GridAdapter(context, R.layout.single_grid, exitAdList);
                grid.setAdapter(adapter);
                exitupdialog = true;
                moreApps.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // hide keeps the dialog so onBackPressed can show it again.
                        exitAd.hide();
                    }
                });

                // Exit goes to the home screen and finishes this activity.
                exit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitAd.dismiss();
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        context.startActivity(i);
                        finish();
                    }
                });


                // The tapped position is looked up in the grid lists filled above, in the
                // adapter's order.
                grid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Types other than "GOOGLE PLAY" and "APK" do nothing.
                        String getDownloadType = GridDownloadType.get(position);

                        if (getDownloadType.equals("GOOGLE PLAY")) {
                            selectedgridslno = GridSlno.get(position);
                            selectedgridurl = GridUrl.get(position);

                            // A store URL ending in ?id=pkg becomes ?id=pkg&referrer= followed by
                            // this package name.
                            selectedgridurl = selectedgridurl + "&" + "referrer=" + CurrentmPackageName;
                            exitAd.dismiss();
                            CallingGridClicks();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedgridurl));
                            startActivity(i);


                        } else if (getDownloadType.equals("APK")) {
                            selectedgridslno = GridSlno.get(position);
                            selectedgridurl = GridUrl.get(position);
                            selectedgridappname = GridAppName.get(position);
                            selectedgridpkgname = GridPackageName.get(position);

                            // receiver_path is the URL's last path segment, for example app.apk
                            // for a URL ending in /files/app.apk.
                            Uri selectedUri = Uri.parse(selectedgridurl);
                            String receiverpath = selectedUri.getLastPathSegment();
                            Log.i("test", "Receiver Path is " + receiverpath);
                            exitAd.dismiss();
                            CallingGridClicks();
                            Intent i = new Intent(startActivity.this, DownloadReceiver.class);
                            i.putExtra("receiver_path", receiverpath);
                            i.putExtra("url", selectedgridurl);
                            i.putExtra("appname", selectedgridappname);
                            i.putExtra("apppkg", selectedgridpkgname);
                            sendBroadcast(i);


                        }
                    }

                    // Posts selectedgridslno as a form parameter and dismisses exitAd when the
                    // request succeeds or fails.
                    protected void CallingGridClicks() {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, AdsApi.Api_server_clicks, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                exitAd.dismiss();
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                exitAd.dismiss();
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("slno", selectedgridslno);

                                return params;
                            }
                        };
                        clicksQueue.add(stringRequest);
                    }
                });


            }


            // Shows the in-page grid in the start layout with the same beans; the grid lists serve
            // both grids, so one position maps to the same ad in each.
            if (InAppExitAdList.size() != 0) {
                show_ads.setVisibility(View.VISIBLE);
                InAppSingleGridAdapter adapter = new InAppSingleGridAdapter(context, R.layout.inapp_single_grid,
                        InAppExitAdList);
                InAppgridView.setAdapter(adapter);

                // Same handling as the dialog grid, including dismissing exitAd, which exists here
                // because it was created above in this method.
                InAppgridView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Download types other than the two handled ones make the tap do nothing.
                        String getDownloadType = GridDownloadType.get(position);

                        if (getDownloadType.equals("GOOGLE PLAY")) {
                            selectedgridslno = GridSlno.get(position);
                            selectedgridurl = GridUrl.get(position);

                            selectedgridurl = selectedgridurl + "&" + "referrer=" + CurrentmPackageName;
                            exitAd.dismiss();
                            CallingGridClicks();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedgridurl));
                            startActivity(i);

                        } else if (getDownloadType.equals("APK")) {
                            selectedgridslno = GridSlno.get(position);
                            selectedgridurl = GridUrl.get(position);
                            selectedgridappname = GridAppName.get(position);
                            selectedgridpkgname = GridPackageName.get(position);

                            Uri selectedUri = Uri.parse(selectedgridurl);
                            String receiverpath = selectedUri.getLastPathSegment();
                            Log.i("test", "Receiver Path is " + receiverpath);
                            exitAd.dismiss();
                            CallingGridClicks();
                            Intent i = new Intent(startActivity.this, DownloadReceiver.class);
                            i.putExtra("receiver_path", receiverpath);
                            i.putExtra("url", selectedgridurl);
                            i.putExtra("appname", selectedgridappname);
                            i.putExtra("apppkg", selectedgridpkgname);
                            sendBroadcast(i);


                        }
                    }

                    // Same click report as the dialog grid, reading selectedgridslno when the body
                    // is built.
                    protected void CallingGridClicks() {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, AdsApi.Api_server_clicks, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                exitAd.dismiss();
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                exitAd.dismiss();
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("slno", selectedgridslno);

                                return params;
                            }
                        };
                        clicksQueue.add(stringRequest);
                    }
                });


            }


            // Presents the startup ad read back from the table, as a full-screen image in d1 or as
            // an alert.
            if (startupIcon != null) {
                if (startupdialog) {
                    iv.setImageBitmap(startupIcon);

                    // Reacts to touch events on the image; returning false leaves each event
                    // unconsumed.
                    iv.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The referred URL is built in a local variable, so startupurl keeps
                            // its stored value.
                            if (startupdownloadtype.equals("GOOGLE PLAY")) {
                                String referredurl = startupurl + "&" + "referrer=" + CurrentmPackageName;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(referredurl));
                                startActivity(browserIntent);
                                CallingClicks();

                            } else if (startupdownloadtype.equals("APK")) {

                                Uri selectedUri = Uri.parse(startupurl);
                                String receiverpath = selectedUri.getLastPathSegment();
                                CallingClicks();
                                Intent i = new Intent(startActivity.this, DownloadReceiver.class);
                                i.putExtra("receiver_path", receiverpath);
                                i.putExtra("url", startupurl);
                                i.putExtra("appname", startupapppname);
                                i.putExtra("apppkg", startuppkgname);
                                sendBroadcast(i);

                            }
                            return false;
                        }

                        // Posts startupslno and closes d1 when the report succeeds or fails.
                        protected void CallingClicks() {
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, AdsApi.Api_server_clicks, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    d1.dismiss();
                                }

                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    d1.dismiss();
                                }
                            }) {

                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("slno", startupslno);

                                    return params;
                                }
                            };
                            clicksQueue.add(stringRequest);
                        }
                    });

                    // Closes d1 without reporting a click.
                    close.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            d1.dismiss();
                        }
                    });

                } else if (showStartupAlert) {

                    // Queues the alert on the main thread, where onPostExecute already runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Skips the alert for a finishing activity, so no window is attached
                            // to it.
                            if (!isFinishing()) {
                                alert = new AlertDialog.Builder(
                                        startActivity.this)
                                        .setTitle(startupapppname)
                                        .setMessage(
                                                "Install and Enjoy the Best app which is top Rated")
                                        .setPositiveButton("Install",
                                                new DialogInterface.OnClickListener() {

                                                    // Starts the install path for the startup ad and
                                                    // then closes the alert whatever happened.
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            if (startupdownloadtype.equals("GOOGLE PLAY")) {
                                                                // Writes the referrer into the startupurl field
                                                                // itself before opening the browser.
                                                                startupurl = startupurl + "&" + "referrer=" + CurrentmPackageName;
                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(startupurl));
                                                                startActivity(browserIntent);
                                                                // A failure while queuing the click report is logged
                                                                // and does not stop the browser intent that already
                                                                // started.
                                                                try {
                                                                    CallingAlertClicks();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else if (startupdownloadtype.equals("APK")) {

                                                                Uri selectedUri = Uri.parse(startupurl);
                                                                String receiverpath = selectedUri.getLastPathSegment();
                                                                try {
                                                                    CallingAlertClicks();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                Intent i = new Intent(startActivity.this, DownloadReceiver.class);
                                                                i.putExtra("receiver_path", receiverpath);
                                                                i.putExtra("url", startupurl);
                                                                i.putExtra("appname", startupapppname);
                                                                i.putExtra("apppkg", startuppkgname);
                                                                sendBroadcast(i);

                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        dialog.dismiss();
                                                    }

                                                    // Posts startupslno and dismisses the alert field
                                                    // when the report ends.
                                                    private void CallingAlertClicks() {
                                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, AdsApi.Api_server_clicks, new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                alert.dismiss();
                                                            }

                                                        }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                alert.dismiss();
                                                            }
                                                        }) {

                                                            @Override
                                                            protected Map<String, String> getParams() {
                                                                Map<String, String> params = new HashMap<String, String>();
                                                                params.put("slno", startupslno);

                                                                return params;
                                                            }
                                                        };
                                                        clicksQueue.add(stringRequest);
                                                    }
                                                })
                                        .setNegativeButton("Close",
                                                new DialogInterface.OnClickListener() {
                                                    // Close dismisses the alert without reporting a
                                                    // click.
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setIcon(new BitmapDrawable(getResources(), startupIcon))
                                        .show();
                            }
                        }
                    });

                }
            }
            // The try block keeps a failure while showing d1 from escaping onPostExecute.
            if (startupdialog) {
                try {
                    d1.show();
                    // Consumes every key while d1 is up; back sleeps 300 ms on the main thread,
                    // then dismisses.
                    d1.setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                try {
                                    Thread.sleep(300);
                                    d1.dismiss();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Returning true for every key keeps the default back handling from
                            // running while d1 is shown.
                            return true;
                        }
                    });
                    // A cancel of d1 is turned into a dismiss.
                    d1.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            d1.dismiss();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // d1 was never shown in this case; dismissing it has no visible effect.
                d1.dismiss();
            }
        }
    }

    /**
     * While an exit dialog is prepared, back shows it instead of leaving; the screen is then left
     * only through that dialog's Exit button or by other means.
     */
    @Override
    public void onBackPressed() {
        if (exitupdialog) {

            try {
                // Any exception while showing is logged and back does nothing further.
                exitAd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops the dispatchers of both request queues; clicksQueue is created together with queue, so
     * one null check covers both.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
            clicksQueue.stop();
        }
    }

    /**
     * Handles each permission answer and then asks for the next missing permission, so the three
     * requests are shown one at a time.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The phone state answer runs the same one-time setup as the pre-API 23 branch of
        // IntializingWidgets.
        if (requestCode == REQUEST_READ_PHONE_STATE)
        {
            // grantResults can be empty when the request was interrupted, so its length is checked
            // before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!getPreferences(Context.MODE_PRIVATE).getBoolean("shortcut", false)) {
                    SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
                    editor.putBoolean("shortcut", true);
                    editor.commit();

                    // Started once, guarded by the same "shortcut" flag as the older-platform
                    // path.
                    startService(new Intent(this, TimeService.class));
                    // Device id lookup and report run on a new thread; a CustomException is only
                    // logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            String imei = tm.getDeviceId();
                            try {
                                ConnectionUtil.getData("https://stats.example/saveappcount.php?name=samplecallernameannouncer&imei=" + imei);
                            } catch (CustomException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
        // A denied contacts request only shows a toast; the request is not repeated from here.
        if (requestCode == REQUEST_READ_CONTACTS) {

            // An empty result array counts as a denial.
            if (grantResults.length <=0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Please give permission,other wise We cannot Announce your contact names", Toast.LENGTH_SHORT).show();
            }
        }

        // Same handling for the SET_ALARM request.
        if (requestCode == Acess_alarm) {


            // An empty result array counts as a denial here too.
            if (grantResults.length <=0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Please give permission,otherwise app won't work", Toast.LENGTH_SHORT).show();
            }
        }
        // asks for the next missing permission once the user has answered this one
        if (requestCode == REQUEST_READ_PHONE_STATE && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        } else if (requestCode != Acess_alarm && ContextCompat.checkSelfPermission(this, Manifest.permission.SET_ALARM) != PackageManager.PERMISSION_GRANTED) {
            // Trace: phone answered with contacts missing asks for contacts; contacts answered
            // with SET_ALARM missing asks for the alarm; the alarm answer asks for nothing more.
            // When phone is answered and contacts is already granted, the alarm request follows
            // directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SET_ALARM}, Acess_alarm);
        }

    }
}
