/*
 * Checks the select-all screen opened from the toolbar: the counter, toggling single rows and all
 * rows, and sharing the checked apps' APK files. It also checks extracting them on a worker thread
 * behind a progress dialog, the back button, and reloading the apps when the system recreates the
 * screen. The helpers click and checked read the screen through fields that the first test sets
 * once the fragment is showing, and checked lays the list out again before it reads a row.
 */
package com.meltevio.apkshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 5: the select-all screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectAllJobTest {

    /**
     * The select fragment's view, its counter and its list, set by the first test once the screen
     * is open.
     */
    private View screen;
    private TextView counter;
    private RecyclerView rows;

    private void click(int id) {
        screen.findViewById(id).performClick();
        Device.idle();
    }

    /**
     * Lays the list out first so that the row's checkbox view exists.
     */
    private boolean checked(int row) {
        Device.layOut(rows);
        return ((CheckBox) rows.getChildAt(row).findViewById(R.id.checkbox_app)).isChecked();
    }

    @Test
    public void selectAllScreenTogglesSharesExtractsAndGoesBack() throws Exception {
        MainActivity activity = Device.startApp();
        Device.menu(activity, R.id.menu_main_select_all);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tag fragment select");
        screen = fragment.getView();
        counter = (TextView) screen.findViewById(R.id.tv_number_app_select);
        rows = (RecyclerView) screen.findViewById(R.id.rv_app_select);
        // Every app starts checked, and the counter reads checked count over total, here "3/3".
        assertEquals("3/3", counter.getText().toString());
        assertTrue(checked(0) && checked(1) && checked(2));

        // a row tap and a row's box each toggle one app
        rows.getChildAt(0).performClick();
        Device.idle();
        assertEquals("2/3", counter.getText().toString());
        assertFalse(checked(0));
        rows.getChildAt(2).findViewById(R.id.checkbox_app).performClick();
        Device.idle();
        assertEquals("1/3", counter.getText().toString());
        assertFalse(checked(2));

        // the select-all box clears and checks all
        click(R.id.checkbox_all);
        assertEquals("0/3", counter.getText().toString());
        assertFalse(checked(0) || checked(1) || checked(2));
        click(R.id.checkbox_all);
        assertEquals("3/3", counter.getText().toString());
        assertTrue(checked(0) && checked(1) && checked(2));

        // share-all: the checked apps' APK files only
        rows.getChildAt(0).performClick();
        Device.idle();
        click(R.id.iv_share_all);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share APK", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Share-all streams the installed APK files from the files directory, not copies in
        // Apk_Share, in list order.
        String apks = activity.getFilesDir().getAbsolutePath();
        assertEquals(Arrays.asList(Uri.fromFile(new File(apks, "com.example.maps.apk")),
                Uri.fromFile(new File(apks, "vn.example.dict.apk"))), files);

        // extract-all copies each checked app's APK once on a worker and closes its dialog, even
        // while its progress messages still wait on the UI thread
        int generated = ShadowLog.getLogsForTag("ApkManager").size();
        click(R.id.iv_extract_all);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Extracting...", shadowOf(progress).getMessage().toString());
        // Polls for up to ten seconds until the worker has logged both copies. The extra sleep
        // then gives its last messages time to be posted, and the idle runs them, which closes the
        // dialog.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("ApkManager").size() < generated + 2; i++) Thread.sleep(100);
        Thread.sleep(1500);
        Device.idle();
        assertFalse(progress.isShowing());
        assertEquals(generated + 2, ShadowLog.getLogsForTag("ApkManager").size());
        File shareDir = new File(Environment.getExternalStorageDirectory(), "Apk_Share");
        // Only the two checked apps were copied. The names are sorted because File.list gives no
        // fixed order.
        assertEquals(Arrays.asList("Maps_.apk", "Việt Dict_.apk"), sorted(shareDir.list()));

        // nothing checked: no dialog
        click(R.id.checkbox_all);
        click(R.id.iv_extract_all);
        assertSame(progress, ShadowDialog.getLatestDialog());

        click(R.id.iv_back);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag fragment select"));
    }

    @Test
    public void selectAllScreenRecreatedByTheSystemListsTheAppsAgain() throws Exception {
        Device.setUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Device.menu(controller.get(), R.id.menu_main_select_all);
        // Recreating the activity restores the select fragment through the fragment manager. The
        // "3/3" counter then shows that the restored screen loaded the apps again.
        controller.recreate();
        Device.idle();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("tag fragment select");
        assertEquals("3/3", ((TextView) fragment.getView().findViewById(R.id.tv_number_app_select)).getText().toString());
    }

    private static java.util.List<String> sorted(String[] names) {
        // Sorts the array in place and returns a list view of it.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
