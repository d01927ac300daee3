/*
 * Copies installed apps' APK files into an Apk_Share folder on external storage and builds the app
 * lists those copies are taken from. A static Context, stored by getInstance, is read by
 * generateApk, getUserApps and getAllApps, so getInstance has to run before any of them.
 * generateApk picks a file name from the "apk setting" preferences and copies only when no
 * matching copy is already there. The two listing methods read PackageManager and return AppInfo
 * lists sorted by label.
 */
package com.meltevio.apkshare.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.meltevio.apkshare.file.FileUtils;
import com.meltevio.apkshare.model.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApkManager {

    /**
     * Overwritten on every getInstance call, so the static methods use the context of the most
     * recent caller.
     */
    public static Context context;
    /**
     * Reassigned each time getShareDirectory or generateApk runs.
     */
    public static File apkDir;

    public static ApkManager instance = null;
    /**
     * Creates the instance lazily without locking; all state lives in the static fields, not in
     * the instance.
     */
    public static ApkManager getInstance(Context context) {
        if(instance == null) {
            instance = new ApkManager();
        }

        ApkManager.context = context;
        return instance;
    }

    /**
     * Always returns the Apk_Share path, but creates the folder only while storage is mounted, so
     * otherwise the File may point at nothing.
     */
    public static File getShareDirectory() {
        apkDir = new File(FileUtils.getExternalStoragePath(), "Apk_Share");

        if(isExternalStorageMounted()) {
            apkDir = FileUtils.ensureDirectory(FileUtils.getExternalStoragePath(), "Apk_Share");
        }

        return apkDir;
    }

    //Generate Apk into file, and return File object
    public static File generateApk(AppInfo info) {
        File rawApk = new File(info.getApkPath());

        apkDir = new File(FileUtils.getExternalStoragePath(), "Apk_Share");

        if(isExternalStorageMounted()) {
            apkDir = FileUtils.ensureDirectory(FileUtils.getExternalStoragePath(), "Apk_Share");
        }

        // Label-based name, kept when the stored format is outside 0 to 3.
        String fileName = info.getName().concat("_").concat(".apk");

        Log.e("ApkManager", "generateApk: " + context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("apk setting", Context.MODE_PRIVATE);
        // Format 0 is used when nothing is stored. For an app labelled Notes with package
        // com.x.notes, version 2.1 and code 21, formats 0 to 3 give Notes_.apk, com.x.notes_.apk,
        // 2.1_.apk and 21_.apk.
        int nameFormat = sharedPreferences.getInt("file name saving format", 0);
        switch (nameFormat) {
            case 0:
                fileName = info.getName().concat("_").concat(".apk");
                break;
            case 1:
                fileName = info.getPackageName().concat("_").concat(".apk");
                break;
            case 2:
                fileName = info.getVersionName().concat("_").concat(".apk");
                break;
            case 3:
                // The concat calls bind to the empty string first, giving "_.apk", which is then
                // appended to the number: 21 becomes "21_.apk".
                fileName = info.getVersionCode() + "".concat("_").concat(".apk");
                break;
            default:
                break;
        }

        File apk = new File(apkDir, fileName);

        // A file with the same name is reused only while it matches the installed APK: one of
        // another length (another app's, or a copy that failed midway) or older than the
        // installed APK (the app was updated since) is copied again.
        if(!apk.exists() || apk.length() != rawApk.length() || apk.lastModified() < rawApk.lastModified()) {
            copyApk(rawApk, apk);
        }

        return apk;
    }

    /**
     * Prints the stack trace and carries on, so generateApk returns the target File even when the
     * copy did not complete.
     */
    private static void copyApk(File src, File des) {
        try {
            FileUtils.copyFile(src, des);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static ArrayList<AppInfo> getUserApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        // GET_META_DATA requests each package's meta-data, which neither listing loop reads.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        for(int i = 0; i < packageInfos.size();i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            // Packages without a version name are left out of both lists.
            if (packageInfo.versionName == null)
                continue;
            if (!isSystemApp(packageInfo)) {
                AppInfo appInfo = new AppInfo();

                appInfo.setName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                appInfo.setPackageName(packageInfo.packageName);
                appInfo.setVersionName(packageInfo.versionName);
                appInfo.setVersionCode(packageInfo.versionCode);
                // publicSourceDir is the APK path that generateApk later copies from.
                appInfo.setApkPath(packageInfo.applicationInfo.publicSourceDir);
                appInfo.setIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                apps.add(appInfo);
            }//end if

            // Sorting inside the loop re-sorts the list after each package; String.compareTo is
            // case-sensitive, so "Zoom" sorts before "alarm".
            Collections.sort(apps, new Comparator<AppInfo>() {

                @Override
                public int compare(AppInfo lhs, AppInfo rhs) {
                    return compareByName(lhs, rhs);
                }

                private int compareByName(AppInfo lhs, AppInfo rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }//end for

        return apps;
    }

    /**
     * Same as getUserApps without the system filter, so system packages are included; unlike
     * getUserApps it is an instance method.
     */
    public ArrayList<AppInfo> getAllApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        for(int i = 0; i < packageInfos.size();i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (packageInfo.versionName == null)
                continue;
            AppInfo appInfo = new AppInfo();
            appInfo.setName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            appInfo.setPackageName(packageInfo.packageName);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setVersionCode(packageInfo.versionCode);
            appInfo.setApkPath(packageInfo.applicationInfo.publicSourceDir);
            appInfo.setIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
            apps.add(appInfo);

            Collections.sort(apps, new Comparator<AppInfo>() {

                @Override
                public int compare(AppInfo lhs, AppInfo rhs) {
                    return compareByName(lhs, rhs);
                }

                private int compareByName(AppInfo lhs, AppInfo rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }

        return apps;
    }
}
