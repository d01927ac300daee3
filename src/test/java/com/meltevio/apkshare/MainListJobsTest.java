/*
 * Checks the main list's row actions on the standard device: the search filter, copying an APK
 * into Apk_Share with a tap, and the more dialog's share, info and backup items. start opens the
 * app fresh for each test and remembers the path where the Maps copy is expected. The tests use
 * row 1 because sorting by label puts Android Settings at row 0 and Maps at row 1.
 */
package com.meltevio.apkshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;
import com.meltevio.apkshare.dialog.MoreDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 2 to 4: search, extract on tap, and the more dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainListJobsTest {

    private MainActivity activity;
    private RecyclerView list;
    private File mapsApk;

    @Before
    public void start() throws Exception {
        activity = Device.startApp();
        list = (RecyclerView) activity.findViewById(R.id.rvApp);
        // With the default name format the copy is named after the label with "_.apk" added, so
        // Maps becomes Maps_.apk.
        mapsApk = new File(new File(Environment.getExternalStorageDirectory(), "Apk_Share"), "Maps_.apk");
    }

    /** Clicks the view with this id in the row of the list, then lets the main looper run. */
    private void click(int row, int id) {
        // The list is laid out again first so that the row's view exists.
        Device.layOut(list);
        list.getChildAt(row).findViewById(id).performClick();
        Device.idle();
    }

    @Test
    public void searchFiltersByLabelAsideFromAccentsAndCaseAndBlankRestores() {
        SearchView search = (SearchView) activity.findViewById(R.id.search_view);
        // "viet" finds "Việt Dict", so accents are dropped from names. "MAPS" finds Maps, so case
        // is ignored. A blank query of only spaces brings all three rows back.
        search.setQuery("viet", false);
        assertEquals(Arrays.asList("Việt Dict 1.0"), Device.rows(list));
        search.setQuery("MAPS", false);
        assertEquals(Arrays.asList("Maps 2.1"), Device.rows(list));
        search.setQuery("  ", false);
        assertEquals(Arrays.asList("Android Settings 15", "Maps 2.1", "Việt Dict 1.0"), Device.rows(list));
    }

    @Test
    public void tapOnRowCopiesTheApkIntoApkShareAndToastsItsPath() throws Exception {
        Device.layOut(list);
        // Row 1 is Maps. The tap copies its APK with no need to idle the looper first.
        list.getChildAt(1).performClick();

        // The installed file's bytes are read from publicSourceDir, so the test proves a full copy
        // and not just a file with the right name.
        byte[] installed = Files.readAllBytes(new File(activity.getPackageManager()
                .getApplicationInfo("com.example.maps", 0).publicSourceDir).toPath());
        assertArrayEquals(installed, Files.readAllBytes(mapsApk.toPath()));
        // The toast shows the absolute path of the copy.
        assertEquals(mapsApk.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreDialogSharesOpensInfoAndBacksUp() {
        // The more icon of row 1 opens a MoreDialog for Maps.
        click(1, R.id.iv_more);
        MoreDialog dialog = (MoreDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Maps", ((TextView) dialog.findViewById(R.id.tv_app_dialog)).getText().toString());

        dialog.findViewById(R.id.item_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share APK", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("*/*", share.getType());
        assertEquals(Uri.fromFile(mapsApk), share.getParcelableExtra(Intent.EXTRA_STREAM));

        dialog.findViewById(R.id.item_info).performClick();
        // The info intent is read from the application's shadow and carries
        // FLAG_ACTIVITY_NEW_TASK, which fits an activity started from the application context.
        Intent info = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals(Uri.parse("package:com.example.maps"), info.getData());
        assertTrue((info.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The copy that share made is deleted first, so the check that follows proves that backup
        // makes the file again.
        assertTrue(mapsApk.delete());
        dialog.findViewById(R.id.item_backup).performClick();
        assertTrue(mapsApk.exists());
        assertEquals(mapsApk.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }
}
