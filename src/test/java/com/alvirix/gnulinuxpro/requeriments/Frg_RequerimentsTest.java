/*
 * Checks the Requirements list of companion apps. Only the terminal app is installed, and each of
 * the five rows must show its install status. Tapping a row and choosing the first dialog item
 * launches the app if it is present. If it is absent, a dialog pointing to Google Play appears
 * instead. The h2000dp qualifier gives a screen tall enough for every row to be laid out as a
 * child view.
 */
package com.alvirix.gnulinuxpro.requeriments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class Frg_RequerimentsTest {

    @Test
    public void listsCompanionAppsAndLaunchesThem() {
        // This makes the terminal app the only installed companion.
        Device.install("jackpal.androidterm");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Device.open(activity, R.id.nav_requirements);
        ListView list = activity.findViewById(R.id.listview);

        assertEquals(5, list.getAdapter().getCount());
        // Row 2 is the terminal app, so the installed status lands on row 2.
        assertEquals("Terminal Emulator", ((TextView) list.getChildAt(2).findViewById(R.id.txt)).getText().toString());
        assertEquals("Status: Installed", ((TextView) list.getChildAt(2).findViewById(R.id.cur)).getText().toString());
        // Every row except 2 must report that it is not installed.
        for (int row : new int[]{0, 1, 3, 4}) {
            assertEquals("Status: Not installed", ((TextView) list.getChildAt(row).findViewById(R.id.cur)).getText().toString());
        }

        shadowOf(list).performItemClick(2);
        // The first item in the row's dialog is the launch action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        // The launched intent targets the installed package.
        assertEquals("jackpal.androidterm", launched.getComponent().getPackageName());

        // Row 1's app is missing, so the same choice leads to the not-found dialog.
        shadowOf(list).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Package not found. Please install it from google play",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
