/*
 * Fakes a phone for the Robolectric tests: mounted external storage, storage permissions, and
 * packages whose APK files really exist in the app's files directory. It also gives the tests
 * shared steps for starting MainActivity, tapping toolbar menu items, running posted work and
 * reading the rows a RecyclerView shows. setUp installs the standard three apps, and startApp
 * builds on it. rows and layOut lay the list out first because a RecyclerView has no row views
 * until it has been measured.
 */
package com.meltevio.apkshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device under Robolectric: external storage mounted, storage permissions granted, and
 * installed packages whose APK files exist.
 */
public final class Device {

    private Device() {
    }

    public static void mountStorage() {
        // Marks external storage as mounted so that the app can make Apk_Share under
        // Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Both read and write are granted. A test that skips this call reaches the permission
        // request path instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Installs a package whose APK file holds "apk of " and the package name. */
    public static PackageInfo install(String packageName, String label, String versionName, int versionCode,
                                      boolean system) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The APK is written as "<package>.apk" in the files directory. Its bytes are "apk of "
        // plus the package name, so tests can compare a copy byte for byte with its source.
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(("apk of " + packageName).getBytes("UTF-8"));
        }
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        // sourceDir and publicSourceDir name the same file, so the copy is the same whichever
        // field the app reads.
        applicationInfo.sourceDir = apk.getAbsolutePath();
        applicationInfo.publicSourceDir = apk.getAbsolutePath();
        // A system app gets FLAG_SYSTEM and nothing else. A user app gets no flags at all.
        applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = versionCode;
        info.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /** The start's device: storage mounted and granted, three apps, one with an accent, one system app. */
    public static void setUp() throws IOException {
        mountStorage();
        grantStorage();
        install("com.example.maps", "Maps", "2.1", 21, false);
        install("vn.example.dict", "Việt Dict", "1.0", 10, false);
        // The labels fix the sorted order "Android Settings", "Maps", "Việt Dict", which the tests
        // read by row index. "Việt" has the accent that the search tests rely on.
        install("android.example.settings", "Android Settings", "15", 35, true);
    }

    /** Sets up the start's device, then launches MainActivity as a user's tap would. */
    public static MainActivity startApp() throws IOException {
        setUp();
        // setup() runs the activity through create, start, resume and visible, so the list has
        // been built when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the paused main looper run what was posted: fragment commits, clicks, broadcasts. */
    public static void idle() {
        // Runs only the main-looper tasks that are due now. It does not wait for worker threads,
        // which is why the extract-all test sleeps before calling it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the app's toolbar menu, as a user's tap would. */
    public static void menu(MainActivity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // The idle lets the fragment transaction started by the menu action commit before the
        // caller looks for the fragment.
        idle();
    }

    /** Lays the list out as a tall screen would, so that every row has its view. */
    public static void layOut(RecyclerView list) {
        // An exact 1080 by 5000 size is tall enough for every row in these tests to get a view.
        // Rows beyond that height would not be children and would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    /** The rows that a list of apps shows, as "label version". */
    public static List<String> rows(RecyclerView list) {
        layOut(list);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, in layout order, so the result is what is shown and not
        // the adapter's full data.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row is the app-name and version texts joined by a space, for example "Maps
            // 2.1".
            rows.add(((TextView) row.findViewById(R.id.tv_app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_version_name)).getText());
        }
        return rows;
    }
}
