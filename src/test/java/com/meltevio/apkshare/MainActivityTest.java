/*
 * Checks MainActivity's start: the toolbar, creation of the Apk_Share folder, and the app list
 * sorted by label. It also covers the path where storage permission is missing, with the request
 * and then the result callback, and the stored "show app" setting that limits the list to user
 * apps. Each test sets up the device through Device before building the activity, because the
 * activity reads packages and settings while it is created.
 */
package com.meltevio.apkshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/** Job 1: start and app list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static RecyclerView list(MainActivity activity) {
        // The main list of apps in the activity layout.
        return (RecyclerView) activity.findViewById(R.id.rvApp);
    }

    @Test
    public void startShowsToolbarMakesApkShareAndListsAppsByLabel() throws Exception {
        MainActivity activity = Device.startApp();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The expected title begins with a space, so a trimmed title fails this check.
        assertEquals(" APK SHARE", toolbar.getTitle().toString());
        assertNotNull(toolbar.getLogo());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_main_select_all));
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_main_setting));
        // Starting with storage granted creates the Apk_Share folder at the top of external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Apk_Share").isDirectory());
        // By default the system app is listed too, sorted by label: "Android Settings", then
        // "Maps", then "Việt Dict".
        assertEquals(Arrays.asList("Android Settings 15", "Maps 2.1", "Việt Dict 1.0"), Device.rows(list(activity)));
    }

    @Test
    public void withoutGrantPermissionsAreRequestedAndListFollowsTheResult() throws Exception {
        // Storage is mounted but no permission is granted, so start has to ask for it.
        Device.mountStorage();
        Device.install("com.example.maps", "Maps", "2.1", 21, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The list has no adapter until permission is granted.
        assertNull(list(activity).getAdapter());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must use code 123 and ask for read and write storage. The result below has
        // to carry the same code for the list to load.
        assertEquals(123, request.requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, request.requestedPermissions);

        // before the grant: a package broadcast, a search, a display mode change and back do no harm
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        Device.idle();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("maps", false);
        Device.menu(activity, R.id.menu_main_setting);
        // The show-app switch is tapped before the grant. With only Maps installed, the list after
        // the grant is the same in either mode.
        activity.findViewById(R.id.swith_showapp).performClick();
        activity.onBackPressed();
        Device.idle();
        // The second back comes after the settings screen has been removed.
        activity.onBackPressed();

        // The grant is handed straight to the callback, and only then does the list load with the
        // one installed app.
        activity.onRequestPermissionsResult(123, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("Maps 2.1"), Device.rows(list(activity)));
    }

    @Test
    public void showAppSettingListsOnlyUserApps() throws Exception {
        Device.setUp();
        // The stored flag is written before the activity is built so that the first load already
        // leaves the system app out.
        RuntimeEnvironment.getApplication().getSharedPreferences("apk setting", Context.MODE_PRIVATE)
                .edit().putBoolean("show app", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Arrays.asList("Maps 2.1", "Việt Dict 1.0"), Device.rows(list(activity)));
    }
}
