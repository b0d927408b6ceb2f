/*
 * Reads the installed packages through PackageManager into APKFile records and keeps them in
 * static lists that other classes read. The Context constructor stores the context statically,
 * fills arr_OrigApps, then copies icons into arrApps by package name. extractAPK copies an APK
 * file to a backup folder and records that folder in APK_SAVE_DIR. searchArrApps filters
 * arr_OrigApps by label, and startApplication launches a package's launcher activity or, when none
 * is found, opens its store page.
 */
package com.quariren.getoriginalapk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppsManager {
    /**
     * Icons in arrApps are copied from arr_OrigApps by getAppsIcon.
     */
    public static ArrayList<APKFile> arrApps;
    public static ArrayList<APKFile> arr_OrigApps;
    /**
     * Set by extractAPK before the copy begins, so it holds the last target folder even when the
     * copy fails.
     */
    public static String APK_SAVE_DIR=null;
    /**
     * Static, so all instances and other classes share the last Context given to the constructor.
     */
    public static Context context;

    public AppsManager(){

    }
    public AppsManager(Context _context){
        context=_context;
        arr_OrigApps=getPackages();
        getAppsIcon(arr_OrigApps, arrApps);
    }

    public ArrayList<APKFile> getPackages() {

        Log.d("AppNo", "Inside Packages");


        // Passing true keeps packages with a null versionName as well.
        ArrayList<APKFile> apps = getInstalledApps(true);
        Log.d("AppNo","no of apps "+apps.size());
        return apps;
    }

    public ArrayList<APKFile> getInstalledApps(boolean getSysPackages) {
        ArrayList<APKFile> res = new ArrayList<APKFile>();
        // GET_PERMISSIONS fills requestedPermissions, which is read below.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
        for (PackageInfo p : packs) {
            if ((!getSysPackages) && (p.versionName == null)) {
                continue ;
            }
            APKFile newInfo = new APKFile();
            newInfo.Name = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.publicSourceDir  = p.applicationInfo.publicSourceDir ;
            newInfo.firstInstallTime  = new Date(p.firstInstallTime);
            newInfo.lastUpdateTime  = new Date(p.lastUpdateTime);
            newInfo.Package = p.packageName;
            newInfo.versionCode = p.versionCode;

            newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());
            // Size is the byte length of the base APK at publicSourceDir.
            File apkFile = new File(p.applicationInfo.publicSourceDir);
            newInfo.Size = apkFile.length();

            // permission
            if (p.requestedPermissions!=null)
                newInfo.permission = p.requestedPermissions;
            else
                newInfo.permission =null ;

            // only apps that can be launched are listed
            Intent launchIntent =	context.getPackageManager().getLaunchIntentForPackage(p.packageName);
            if(launchIntent != null){
                res.add(newInfo);
            }
        }
        return res;
    }

    /**
     * Looks for a launcher activity whose package name matches, ignoring case; if none matches or
     * any exception is thrown, the store page opens instead.
     */
    public void startApplication(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : resolveInfoList) {
                if (info.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                    launchComponent(info.activityInfo.packageName,
                            info.activityInfo.name);
                    return;
                }
            }
        } catch (Exception e) {
        }
        showInMarket(packageName);
    }

    private void launchComponent(String packageName, String name) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, name));
        // NEW_TASK lets the activity start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showInMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * For each app in databaseApps, takes the icon of the first app in originApps with an equal
     * package name; apps with no match keep their icon. Returns at once if either list is null or
     * empty.
     */
    public static void getAppsIcon( ArrayList<APKFile> originApps, ArrayList<APKFile> databaseApps)    {
        if (originApps==null || databaseApps==null || originApps.isEmpty() || databaseApps.isEmpty() )
            return ;

        for (APKFile apps : databaseApps)  {
            for (APKFile apps2 : originApps)  {
                if (apps.Package.compareTo(apps2.Package)==0)   {
                    apps.icon = apps2.icon;
                    break;  //find a match package for a while then break!
                }
            }
        }
    }

/** Returns false when the copy fails. */
public boolean extractAPK(String newDir , String name ,long id, String oriSrcDir ) {
    try
    {
        File dir ;
        // When external storage is mounted the folder is newDir under it; otherwise the app's
        // cache directory is used and newDir is ignored.
        if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ))
        {  dir = new File(Environment.getExternalStorageDirectory(), newDir ) ;}
        else
        { dir = context.getCacheDir(); }

        APK_SAVE_DIR = dir.getPath();
        if (!dir.exists())
        {    dir.mkdirs(); }

        File newApk = new File(dir, name + ".apk" ) ;
        File oldApk = new File(oriSrcDir );
        // createNewFile returns false for an existing file and the output stream then truncates
        // it, so an older backup of the same name is replaced.
        newApk.createNewFile();
        // Both streams are closed when the copy ends or fails.
        try (FileInputStream  newInput      = new FileInputStream ( oldApk );
             FileOutputStream newOutput     = new FileOutputStream( newApk ))
        {
            long input_size = newInput.available();
            int count = 0;
            byte[]  data = new byte[32768] ;
            float total=0;
            // Copies in 32 KB chunks until read returns -1 at end of file.
            while( (count = newInput.read( data )) > 0 )
            {
                newOutput.write( data, 0, count );
                total += ((count*100.0f) / input_size);
            }
        }
        return true;
    }
    catch (Exception e) { e.printStackTrace();
        return false;
    }
}

    /**
     * Matches labels in arr_OrigApps by case-insensitive substring, keeping their order; an empty
     * search text matches every app. arr_OrigApps must have been filled by the Context constructor
     * first.
     */
    public static ArrayList<APKFile> searchArrApps(String txtSearch)
    {
        ArrayList<APKFile> resultSearchArrApps= new ArrayList<APKFile>();
        for (APKFile apps : arr_OrigApps)  {
            if (apps.Name.toLowerCase().contains(txtSearch.toLowerCase()) )   {
                resultSearchArrApps.add(apps);
            }
        }
        return resultSearchArrApps;
    }

}
