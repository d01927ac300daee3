/*
 * Checks the settings and saved-files screens over the standard device. The settings tests cover
 * storing the switches and the name format, reloading the main list when show-app changes, naming
 * later extractions by the chosen format, and showing the stored choices when the screen reopens.
 * The saved-files test checks that the screen lists the copies in Apk_Share. The helpers open
 * screens through the same taps a user would make, and close them with the toolbar's navigation
 * button.
 */
package com.meltevio.apkshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Jobs 6 and 7: the settings and saved-files screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private MainActivity activity;
    private RecyclerView list;
    private File shareDir;

    @Before
    public void start() throws Exception {
        activity = Device.startApp();
        list = (RecyclerView) activity.findViewById(R.id.rvApp);
        shareDir = new File(Environment.getExternalStorageDirectory(), "Apk_Share");
    }

    /**
     * The settings screen opens from the toolbar menu. The saved-files screen can only be reached
     * through settings' save-path item, so open calls itself to get there first and then returns
     * that fragment's view.
     */
    private View open(String tag) {
        if (tag.equals("tag fragment setting")) {
            Device.menu(activity, R.id.menu_main_setting);
        } else {
            open("tag fragment setting").findViewById(R.id.item_save_path).performClick();
            Device.idle();
        }
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the toolbar's navigation (back) button. */
    private void back(View screen, int toolbarId) {
        // The navigation button is the toolbar's ImageButton child. Every ImageButton found is
        // clicked, and the idle lets the removal commit.
        Toolbar toolbar = (Toolbar) screen.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Device.idle();
    }

    private AlertDialog openSavingFormat(View screen) {
        // The tap shows an AlertDialog, which is read back as the latest dialog.
        screen.findViewById(R.id.item_saving_format).performClick();
        Device.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsStoreTheirChoicesReloadTheListAndNameExtractions() {
        SharedPreferences settings = activity.getSharedPreferences("apk setting", Context.MODE_PRIVATE);
        View screen = open("tag fragment setting");
        // The path shown is external storage followed by "/Apk_Share".
        assertEquals(Environment.getExternalStorageDirectory() + "/Apk_Share",
                ((TextView) screen.findViewById(R.id.tv_path)).getText().toString());
        TextView displayText = (TextView) screen.findViewById(R.id.tv_display_app);

        // Each switch tap stores its value at once, with no save button. Show-app also changes the
        // text under the switch and reloads the main list, so it shows user apps only.
        screen.findViewById(R.id.swith_showapp).performClick();
        assertTrue(settings.getBoolean("show app", false));
        assertEquals("Display user application list.. ", displayText.getText().toString());
        assertEquals(Arrays.asList("Maps 2.1", "Việt Dict 1.0"), Device.rows(list));
        SearchView search = (SearchView) activity.findViewById(R.id.search_view);
        // Searching and then clearing the query keeps the user-only list, so the filter restores
        // from the reloaded list.
        search.setQuery("maps", false);
        search.setQuery("", false);
        assertEquals(Arrays.asList("Maps 2.1", "Việt Dict 1.0"), Device.rows(list));
        screen.findViewById(R.id.swith_showapp).performClick();
        assertFalse(settings.getBoolean("show app", true));
        assertEquals("Display all application list.. ", displayText.getText().toString());
        // Turning the switch off brings the system app back, which makes three rows.
        assertEquals(3, Device.rows(list).size());

        screen.findViewById(R.id.swith_auto_backup).performClick();
        assertTrue(settings.getBoolean("auto backup", false));

        AlertDialog format = openSavingFormat(screen);
        ListView choices = format.getListView();
        // Item 1 is " Package Name ", with the spaces. Picking it and then pressing the positive
        // button stores format 1.
        assertEquals(" Package Name ", choices.getAdapter().getItem(1));
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        format.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        // After closing settings with the navigation button, tapping Maps names the copy by
        // package name: com.example.maps_.apk.
        back(screen, R.id.toolbar_setting);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag fragment setting"));
        Device.layOut(list);
        list.getChildAt(1).performClick();
        assertTrue(new File(shareDir, "com.example.maps_.apk").exists());

        // Reopening settings reads the stored values back: auto backup on, show-app off, and item
        // 1 checked in the format list.
        screen = open("tag fragment setting");
        assertTrue(((Switch) screen.findViewById(R.id.swith_auto_backup)).isChecked());
        assertFalse(((Switch) screen.findViewById(R.id.swith_showapp)).isChecked());
        ListView reopened = openSavingFormat(screen).getListView();
        assertTrue(reopened.isItemChecked(1) && !reopened.isItemChecked(0));
    }

    @Test
    public void savedFilesScreenListsApkShareAndGoesBack() {
        Device.layOut(list);
        // Rows 1 and 2, Maps and Việt Dict, are extracted with the default label format before the
        // saved-files screen opens.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();

        View screen = open("tag fragment result");
        RecyclerView files = (RecyclerView) screen.findViewById(R.id.rv_result);
        Device.layOut(files);
        String[] names = new String[files.getChildCount()];
        // Each row of the saved-files list is a TextView holding a file name. The names are sorted
        // because the screen's order is not checked.
        for (int i = 0; i < names.length; i++) names[i] = ((TextView) files.getChildAt(i)).getText().toString();
        Arrays.sort(names);
        assertEquals(Arrays.asList("Maps_.apk", "Việt Dict_.apk"), Arrays.asList(names));

        // The saved-files screen has its own toolbar, and its navigation button removes the
        // screen.
        back(screen, R.id.toolbar_frresult);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag fragment result"));
    }
}
