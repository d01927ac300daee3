/*
 * Plain holder for one installed app: its label, icon, package name, version name and code, and
 * the path of its APK, filled by ApkManager through setters and read back when a copy is named.
 */
package com.meltevio.apkshare.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    private Drawable icon;  //应用图标
    private String name;    //应用名字
    /**
     * ApkManager's listing methods never call setSystem, so isSystem reads false on the entries
     * they build.
     */
    private boolean system; //是否是系统应用
    private String packageName;//应用包名
    private String versionName; //应用版本名称
    private int versionCode; // 应用版本的整数型表示形式
    /**
     * Path of the installed APK taken from publicSourceDir; generateApk copies this file and
     * compares its size and date with the copy.
     */
    private String apkPath;

    public String getName() {
        return name;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    /**
     * Returns 0 because the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public int getVersionCode() {
        return versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSystem() {
        return system;
    }
}
