/*
 * Shows one app's details, picked by the "Position" extra as an index into MainActivity.arr_apk,
 * and offers four actions on it. Save and Share copy the APK on a background thread through
 * MyAsyncTaskDetails. That task reads the static name and dir fields, which the click handlers set
 * just before starting it. Open Store and Uninstall build an intent into curIntent; if an
 * interstitial ad is loaded it is shown first and its close listener starts curIntent, otherwise
 * the intent starts at once. Save and Share clear curIntent, so closing an ad after them starts
 * nothing.
 */
package com.quariren.getoriginalapk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivityViewDetail extends Activity {
    TextView txtName,txtNumPermission, txtPackage,   txt_firstInstall, txt_lastUpdate, txt_versioncode, txtSize;
    ImageView img_icon;
    Button btn_SaveApk, btn_ShareApk, btn_OpenStore, btn_uninstall;
    Intent curIntent=null;

    /**
     * Index into MainActivity.arr_apk, set from the extras in onCreate and read by every button
     * handler.
     */
    int pos=-1;
    public ArrayAdapter<String> adapter_permission;
    public static ArrayList<String>arr_permission=new ArrayList<String>();
    public ListView listView_permission;
    private ProgressDialog progressBar;
    private MyAsyncTaskDetails MyAsyncTaskDetails;
    /**
     * Static so MyAsyncTaskDetails reads the values from the last Save or Share press: dir is the
     * source APK path and name is the app label used as the file name.
     */
    public static String dir;
    public static String name;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_view_detail);

        txtName = (TextView) findViewById(R.id.txt_apkName);
        txtSize = (TextView) findViewById(R.id.txt_size);
        txtPackage = (TextView) findViewById(R.id.txt_apkPackage);
        txtNumPermission = (TextView) findViewById(R.id.txt_numPermission);

        btn_SaveApk = (Button) findViewById(R.id.btn_getapk);
        btn_ShareApk = (Button) findViewById(R.id.btn_shareapk);
        btn_OpenStore = (Button) findViewById(R.id.btn_openstore);
        btn_uninstall = (Button) findViewById(R.id.btn_uninstall);

        img_icon = (ImageView)findViewById(R.id.img_appsIcon);

        txt_firstInstall = (TextView)findViewById(R.id.txt_firstInstall);
        txt_lastUpdate = (TextView)findViewById(R.id.txt_lastUpdate);
        txt_versioncode = (TextView)findViewById(R.id.txt_versioncode);
        listView_permission = (ListView)findViewById(R.id.listView_Permission);


        btn_SaveApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() does not block, so the copy below starts while the ad is up.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                curIntent=null;
                APKFile apk = MainActivity.arr_apk.get(pos);
                name=apk.Name;
                dir=apk.publicSourceDir;
                // A new task object is made on each press, since an AsyncTask can be executed only
                // once.
                MyAsyncTaskDetails = new MyAsyncTaskDetails(ActivityViewDetail.this, false);
                MyAsyncTaskDetails.execute();



            }
        });
        btn_ShareApk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                curIntent=null;
                APKFile apk = MainActivity.arr_apk.get(pos);
                name=apk.Name;
                dir=apk.publicSourceDir;
                // Passing true makes onPostExecute open a share chooser after a successful copy.
                MyAsyncTaskDetails = new MyAsyncTaskDetails(ActivityViewDetail.this,true);
                MyAsyncTaskDetails.execute();
            }
        });
        btn_OpenStore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                APKFile apk = MainActivity.arr_apk.get(pos);
                // The market scheme opens the store listing for this package id.
                curIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + apk.Package));
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                else{
                    startActivity(curIntent);
                }
            }
        });

        btn_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                APKFile apk = MainActivity.arr_apk.get(pos);
                Uri packageUri = Uri.parse("package:"+apk.Package);

                // Asks the system to uninstall the package; either the ad close listener or the
                // else branch starts it.
                curIntent=new Intent(Intent.ACTION_UNINSTALL_PACKAGE,packageUri);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                else{
                    startActivity(curIntent);
                }



            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing, so a missing Position shows the first app.
            pos=extras.getInt("Position");

            // An out-of-range position leaves the screen blank and skips all ad setup below, so
            // mAdView and mInterstitialAd stay null.
            if (MainActivity.arr_apk.size()>pos){
                APKFile apk = MainActivity.arr_apk.get(pos);
                txtName.setText(apk.Name );
                long Size = apk.Size;
                long unitsPerMB = 1024 * 1024;
                // Worked example: a 500000 byte APK becomes 488 (KB) here, which the division
                // below takes by 1024 only, so it shows "0.4 MB".
                if (Size < (1024 * 1024)) {
                    Size /= 1024;
                    unitsPerMB = 1024;
                }
                // Integer math runs before the float conversion: 5,500,000 bytes gives 55,000,000
                // / 1,048,576 = 52 tenths, shown as 5.2 MB, and 1,048,576 bytes gives exactly 10,
                // shown as 1.0 MB.
                float tenthsOfMB = 10 * Size / unitsPerMB;
                int Natural_parts  = (int) (tenthsOfMB / 10);
                int Decimal_parts =  (int) (tenthsOfMB % 10);
                txtSize.setText (Natural_parts + "." + Decimal_parts + " MB" );
                txtPackage.setText(apk.Package);
                // Dates show as year-month-day in the device's default time zone.
                Format formatter = new SimpleDateFormat("yyyy-MM-dd");
                txt_firstInstall.setText(formatter.format(apk.firstInstallTime));
                txt_lastUpdate.setText(formatter.format(apk.lastUpdateTime));
                txt_versioncode.setText(apk.versionCode+" ");
                // permission is null when the package requests none; the list then gets no
                // adapter.
                if (apk.permission != null) {
                    txtNumPermission.setText(apk.permission.length+" Permissions:");
                    adapter_permission = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, apk.permission);
                    listView_permission.setAdapter( adapter_permission );
                } else {
                    txtNumPermission.setText("No Permission");
                }

                // Only bitmap icons are scaled and shown here; any other drawable type leaves the
                // image view as laid out.
                if (apk.icon instanceof BitmapDrawable){
                    Bitmap bitmap = ((BitmapDrawable)apk.icon).getBitmap();
                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                    // Takes resources from the Context that the AppsManager constructor stores
                    // statically.
                    Drawable d = new BitmapDrawable(AppsManager.context.getResources(), bitmapScaled);
                    img_icon.setImageDrawable(d);
                }

                MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
                mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                mAdView.loadAd(adRequest);

                // The banner becomes visible only after an ad loads and is removed from the layout
                // when loading fails.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        mAdView.setVisibility(View.GONE);
                    }
                });

                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                // Closing the ad first requests the next one, then starts the pending Store or
                // Uninstall intent if there is one.
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        if(curIntent!=null)
                            startActivity(curIntent);
                    }
                });
                requestNewInterstitial();
            }
        }
    }

    /**
     * Loads a fresh interstitial; it is called on creation and after each close so later presses
     * have one to show.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public void onPause() {
        // mAdView is null when onCreate skipped the ad setup; these three overrides forward the
        // activity lifecycle to the banner.
        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }


    /**
     * Copies the selected APK off the UI thread behind a modal progress dialog, then reports with
     * a Snackbar and, when isShare is true, opens a share chooser.
     */
    class MyAsyncTaskDetails extends AsyncTask<String, Void, String> {
        ActivityViewDetail mActivity = null;
        ProgressDialog mProgressDialog = null;
        boolean isShare;
        MyAsyncTaskDetails(ActivityViewDetail activity, boolean isShare)
        {
            mActivity          = activity;
            this.isShare=isShare;
            mProgressDialog    = new ProgressDialog(activity);
            // The dialog text names /sdcard/ApkBackup, but extractAPK falls back to the cache
            // directory when storage is not mounted.
            mProgressDialog.setMessage("Save your " + name +".apk in /sdcard/ApkBackup");
        }
         /**
          * Dismisses only a dialog that exists and is showing.
          */
         protected void dismissProgress() {
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The id argument 0 is passed as given; the copy reads from dir and writes name +
            // ".apk". The result is null when the copy fails.
            if (MainActivity.appManager.extractAPK("/ApkBackup", name ,0,dir  ))
                return name;
            return null;
        }

        /**
         * Runs on the UI thread; both Snackbars are anchored to the permission list view.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result == null) {
                Snackbar.make(findViewById(R.id.listView_Permission), "File " + name +".apk could not be saved", Snackbar.LENGTH_LONG).show();
                return;
            }

            Snackbar.make(findViewById(R.id.listView_Permission), "File" + name +".apk is saved to /ApkBackup", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();


            // Sharing happens only after a successful copy, since a null result returns above.
            if(isShare==true) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/zip");
                // The path is built from APK_SAVE_DIR, which extractAPK sets, and txtName, which
                // holds the same label as name.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + AppsManager.APK_SAVE_DIR + "/" + txtName.getText() + ".apk"));
                mActivity.startActivity(Intent.createChooser(shareIntent, "Send  ..."));
            }
        }
        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so it stays until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            super.onPreExecute();
        }
    }
}
