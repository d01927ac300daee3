/*
 * Checks the rules under the screens by calling ApkManager, AppAdapter and FileUtils directly on
 * the standard device, with no activity. It covers the copy's name for each saved format,
 * overwriting a file that has the same name, which packages count as user apps, how the filter
 * treats accents, and listing the files in Apk_Share. device fetches the ApkManager instance once
 * before any test makes its static calls. maps finds the Maps entry in the full list so that tests
 * can extract it.
 */
package com.meltevio.apkshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.meltevio.apkshare.adapter.AppAdapter;
import com.meltevio.apkshare.file.FileUtils;
import com.meltevio.apkshare.manager.ApkManager;
import com.meltevio.apkshare.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on: APK names, reuse of a file, user apps, the filter, the saved files. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Application app;
    private File shareDir;

    @Before
    public void device() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // The instance is fetched before any test calls the static methods generateApk and
        // getUserApps.
        ApkManager.getInstance(app);
        shareDir = new File(Environment.getExternalStorageDirectory(), "Apk_Share");
    }

    private static List<String> labels(List<AppInfo> apps) {
        List<String> labels = new ArrayList<>();
        for (AppInfo app : apps) labels.add(app.getName());
        return labels;
    }

    private AppInfo maps() {
        for (AppInfo app : ApkManager.getInstance(this.app).getAllApps()) {
            if (app.getPackageName().equals("com.example.maps")) return app;
        }
        // Fails the test if Maps is missing from the full list.
        throw new AssertionError("maps is not listed");
    }

    @Test
    public void generateApkNamesTheFileByTheSavedFormat() {
        SharedPreferences settings = app.getSharedPreferences("apk setting", Context.MODE_PRIVATE);
        String[] names = {"Maps_.apk", "com.example.maps_.apk", "2.1_.apk", "21_.apk", "Maps_.apk"};
        for (int format = 0; format < names.length; format++) {
            // Formats 0 to 3 name the file by label, package name, version name and version code.
            // For example, format 2 gives "2.1_.apk". The fifth pass stores 9, which is out of
            // that range, and the expected name shows it falls back to the label as format 0 does.
            settings.edit().putInt("file name saving format", format == 4 ? 9 : format).commit();
            File apk = ApkManager.generateApk(maps());
            assertEquals(new File(shareDir, names[format]), apk);
            assertTrue(apk.exists());
        }
    }

    @Test
    public void generateApkReplacesAFileOfThatNameThatIsNotTheInstalledApk() throws Exception {
        // mkdirs returning true proves the folder did not exist yet, so this file is the only one
        // in it.
        assertTrue(shareDir.mkdirs());
        File existing = new File(shareDir, "Maps_.apk");
        try (FileOutputStream out = new FileOutputStream(existing)) {
            out.write("older copy".getBytes("UTF-8"));
        }
        // generateApk returns the same path but replaces the older contents with the installed
        // APK's bytes.
        assertEquals(existing, ApkManager.generateApk(maps()));
        assertEquals("apk of com.example.maps", new String(Files.readAllBytes(existing.toPath()), "UTF-8"));
    }

    @Test
    public void userAppsLeaveOutSystemAppsAndAppsWithoutVersionName() throws Exception {
        Device.install("com.example.bare", "Bare", null, 1, false);
        // Bare has no version name and is left out of both lists. "apple" is expected after "Việt
        // Dict", so the sort puts lower-case first letters after upper-case ones.
        Device.install("com.example.zoo", "apple", "1", 1, false);
        assertEquals(Arrays.asList("Android Settings", "Maps", "Việt Dict", "apple"),
                labels(ApkManager.getInstance(app).getAllApps()));
        assertEquals(Arrays.asList("Maps", "Việt Dict", "apple"), labels(ApkManager.getUserApps()));
    }

    @Test
    public void filterDropsAccentsFromNamesOnlyAndChangesTheCallersList() {
        ArrayList<AppInfo> shown = ApkManager.getInstance(app).getAllApps();
        AppAdapter adapter = new AppAdapter(shown, app);
        // The adapter filters the list it was given, in place. "việt" matches nothing because only
        // names have their accents dropped, not the query. A blank query then restores all three.
        adapter.filter("việt");
        assertEquals(Arrays.asList(), labels(shown));
        adapter.filter("");
        assertEquals(3, shown.size());
    }

    @Test
    public void listShareFilesIsEmptyWithoutTheFolderAndListsItsFiles() {
        // The folder does not exist before any extraction, and the result is an empty list, not an
        // error.
        assertTrue(FileUtils.listShareFiles().isEmpty());
        File apk = ApkManager.generateApk(maps());
        assertEquals(Arrays.asList(apk), FileUtils.listShareFiles());
    }
}
