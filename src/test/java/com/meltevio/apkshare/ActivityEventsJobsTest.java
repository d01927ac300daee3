package com.meltevio.apkshare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/** Jobs 8 and 9: package broadcasts and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEventsJobsTest {

    private static boolean packageReceiverRegistered(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof MainActivity.PackageReceiver) return true;
        }
        return false;
    }

    @Test
    public void packageAddedBroadcastGeneratesThatApkUntilDestroy() throws Exception {
        Device.setUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Device.install("com.example.fresh", "Fresh", "1.0", 1, false);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        Device.idle();
        File shareDir = new File(Environment.getExternalStorageDirectory(), "Apk_Share");
        assertTrue(new File(shareDir, "Fresh_.apk").exists());
        assertFalse(new File(shareDir, "Maps_.apk").exists());

        assertTrue(packageReceiverRegistered(app));
        controller.pause().stop().destroy();
        assertFalse(packageReceiverRegistered(app));
    }

    @Test
    public void backKeyRemovesAnOpenSelectOrSavedFilesScreen() throws Exception {
        MainActivity activity = Device.startApp();
        FragmentManager fragments = activity.getSupportFragmentManager();

        Device.menu(activity, R.id.menu_main_select_all);
        assertNotNull(fragments.findFragmentByTag("tag fragment select"));
        activity.onBackPressed();
        Device.idle();
        assertNull(fragments.findFragmentByTag("tag fragment select"));

        Device.menu(activity, R.id.menu_main_setting);
        fragments.findFragmentByTag("tag fragment setting").getView().findViewById(R.id.item_save_path).performClick();
        Device.idle();
        assertNotNull(fragments.findFragmentByTag("tag fragment result"));
        activity.onBackPressed();
        Device.idle();
        assertNull(fragments.findFragmentByTag("tag fragment result"));
    }
}
