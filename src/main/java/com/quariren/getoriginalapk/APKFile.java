/*
 * Holds one installed app's details as public fields filled in by AppsManager. toString returns
 * the label, so default string renderings show the app name.
 */
package com.quariren.getoriginalapk;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class APKFile {
    public String Name="";
    public String Package="";
    public String publicSourceDir="";
    public long Size=0;
    public int versionCode=0;
    public Drawable icon=null;
    public Date firstInstallTime;
    public Date lastUpdateTime;
    public String[] permission;

    public String toString()    {
        return Name;
    }
}
