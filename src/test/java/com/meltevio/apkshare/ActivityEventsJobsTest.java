/*
 * Checks how MainActivity reacts to outside events: a package-added broadcast that arrives after
 * the activity has been in the background, removal of its receiver on destroy, and the back key
 * taking stacked screens off one at a time before it moves the task back. Both tests build the
 * device through Device and drive the activity through Robolectric. They run the main looper with
 * Device.idle so that broadcasts and fragment commits have landed before each assertion.
 */
package com.meltevio.apkshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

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
import java.util.Arrays;

/** Jobs 8 and 9: package broadcasts and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEventsJobsTest {

    /**
     * Looks through the shadow application's registered receivers for a
     * MainActivity.PackageReceiver. The test asks before and after destroy to show that the
     * receiver lives exactly as long as the activity.
     */
    private static boolean packageReceiverRegistered(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof MainActivity.PackageReceiver) return true;
        }
        return false;
    }

    @Test
    public void packageAddedBroadcastReloadsAndGeneratesThatApkUntilDestroy() throws Exception {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // With "show app" stored before setup, the list holds user apps only, so the system app
        // never shows and the new package has to join the reloaded list.
        app.getSharedPreferences("apk setting", Context.MODE_PRIVATE).edit().putBoolean("show app", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rvApp);
        Device.rows(list);
        // The full pause/stop/start/resume cycle runs before the broadcast, so the receiver has to
        // survive a trip to the background.
        controller.pause().stop().start().resume();
        // The package is installed before the broadcast is sent so that the reload triggered by it
        // can find the package.
        Device.install("com.example.fresh", "Fresh", "1.0", 1, false);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        Device.idle();
        File shareDir = new File(Environment.getExternalStorageDirectory(), "Apk_Share");
        assertTrue(new File(shareDir, "Fresh_.apk").exists());
        // Only the package named in the broadcast's data is extracted: Fresh_.apk exists and
        // Maps_.apk does not.
        assertFalse(new File(shareDir, "Maps_.apk").exists());
        assertEquals(Arrays.asList("Fresh 1.0", "Maps 2.1", "Việt Dict 1.0"), Device.rows(list));
        SearchView search = (SearchView) controller.get().findViewById(R.id.search_view);
        // A query followed by a blank one must bring back the reloaded list, Fresh included, so
        // the filter has to restore from the new list and not from the one built at start.
        search.setQuery("maps", false);
        search.setQuery("", false);
        assertEquals(Arrays.asList("Fresh 1.0", "Maps 2.1", "Việt Dict 1.0"), Device.rows(list));

        assertTrue(packageReceiverRegistered(app));
        controller.pause().stop().destroy();
        assertFalse(packageReceiverRegistered(app));
    }

    @Test
    public void backKeyRemovesAnOpenScreenElseMovesTheTaskBack() throws Exception {
        MainActivity activity = Device.startApp();
        FragmentManager fragments = activity.getSupportFragmentManager();

        // The select screen is the top screen here, so one back removes it.
        Device.menu(activity, R.id.menu_main_select_all);
        assertNotNull(fragments.findFragmentByTag("tag fragment select"));
        activity.onBackPressed();
        Device.idle();
        assertNull(fragments.findFragmentByTag("tag fragment select"));

        Device.menu(activity, R.id.menu_main_setting);
        // Settings and then saved files stack two screens. Each back removes the top one, and the
        // task stays in front while any screen is left.
        fragments.findFragmentByTag("tag fragment setting").getView().findViewById(R.id.item_save_path).performClick();
        Device.idle();
        assertNotNull(fragments.findFragmentByTag("tag fragment result"));
        activity.onBackPressed();
        Device.idle();
        assertNull(fragments.findFragmentByTag("tag fragment result"));
        activity.onBackPressed();
        Device.idle();
        assertNull(fragments.findFragmentByTag("tag fragment setting"));
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // With no screen left, back moves the task back instead.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
