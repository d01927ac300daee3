/*
 * Launches MainActivity under Robolectric through the Device helper, then prints the toolbar title
 * and one line per string that Device.rows gives for the rvApp list; nothing is asserted, so the
 * test passes whenever launch and lookups don't throw.
 */
package com.meltevio.apkshare;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.apkshare.getapk.sharefile.R;
import com.meltevio.apkshare.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the phone. The device is set up as {@link Device#setUp()} says, then
 * MainActivity is launched as a user's tap would, and the toolbar title and each row are printed.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Device.startApp();
        // The cast throws ClassCastException if R.id.toolbar is not a support Toolbar, and
        // getTitle throws NullPointerException if the view is missing.
        System.out.println("Toolbar:" + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (String row : Device.rows((RecyclerView) activity.findViewById(R.id.rvApp))) {
            System.out.println("Row: " + row);
        }
    }
}
