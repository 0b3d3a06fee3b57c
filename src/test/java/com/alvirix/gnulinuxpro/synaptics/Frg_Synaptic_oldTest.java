/*
 * Tests the package screen opened from the drawer. Each test starts a Debian image with three
 * packages, each written as a name followed by its description. Rows are listed and filtered by
 * search. A row's dialog installs or removes its package, and the menu runs upkeep tasks. Those
 * actions report in the Start screen's log, so the helpers wait for Frg_Start and a given line,
 * then reopen the package screen before the next step.
 */
package com.alvirix.gnulinuxpro.synaptics;

import static com.alvirix.gnulinuxpro.Device.log;
import static com.alvirix.gnulinuxpro.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.mainsetup.Frg_Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class Frg_Synaptic_oldTest {

    Device device;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        device.start(device.image("debian-8.0_lxde_armhf.img",
                "vim Vi IMproved", "htop process viewer", "nvi a \"new\" vi"));
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private RecyclerView packages() {
        // Each call reopens the screen, so after an action has moved the app to Start this returns
        // a fresh list.
        Device.open(activity, R.id.nav_packages);
        waitFor(() -> activity.findViewById(R.id.request_view) != null
                && ((RecyclerView) activity.findViewById(R.id.request_view)).getAdapter() != null);
        return activity.findViewById(R.id.request_view);
    }

    /** Waits for a line in the log of the Start screen, which the log is kept across. */
    private void logs(String line) {
        // The trailing newline means the line must end where the given text ends, so "vim
        // installed" does not match a line that only begins with it.
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.frame) instanceof Frg_Start
                && log(activity).contains(line + "\n"));
    }

    /** Taps the package row and chooses the action: 0 Install, 1 Remove. */
    private void act(RecyclerView list, int row, int action) {
        // The row must be laid out as a child before it can be clicked.
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    @Test
    public void listsSearchesAndInstallsPackages() {
        RecyclerView list = packages();
        assertEquals(3, list.getAdapter().getItemCount());
        // The adapter knows of 3 items before the children are laid out, so the test waits for the
        // views.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("nvi", ((TextView) list.getChildAt(2).findViewById(R.id.nombre)).getText().toString());
        assertEquals("a \"new\" vi", ((TextView) list.getChildAt(2).findViewById(R.id.descripcion)).getText().toString());

        SearchView search = activity.findViewById(R.id.search);
        search.setQuery("VI", false);
        // The upper-case query still leaves two rows, so the filter does not depend on the query's
        // case.
        assertEquals(2, list.getAdapter().getItemCount());
        search.setQuery("", false);
        // An empty query brings back all three rows.
        assertEquals(3, list.getAdapter().getItemCount());

        act(list, 0, 0);
        logs("vim installed");
        // Install left the app on Start, so the list is reopened, and row 0 is still vim.
        act(packages(), 0, 1);
        logs("vim removed");
    }

    @Test
    public void emptyWithNothingRunningAndLeavingWhileFetching() {
        // The image is stopped first, so the list must come up empty.
        device.bugtraq("stop '" + device.mount + "'");
        assertEquals(0, packages().getAdapter().getItemCount());

        Device.leaveWhileLoading(activity, R.id.nav_packages);
        // After the screen was left while its fetch was still going, reopening must still yield a
        // list.
        packages(); // with no crash from the left fetch
    }

    @Test
    public void menuRunsUpkeepOnTheStartScreen() {
        int[] items = {R.id.update_repo, R.id.upgrade_packages, R.id.clean_repo, R.id.autoremove_packages};
        // Each line pairs by index with the menu item above. "3 packages available" matches the
        // three packages in the image, and nothing has been installed yet, hence "0 installed".
        String[] lines = {"3 packages available", "0 installed packages up to date",
                "Cleaning the package cache of debian8.0", "Removing the unused packages of debian8.0"};
        for (int i = 0; i < items.length; i++) {
            // The previous item left the app on Start, where these menu items are not shown, so
            // the package screen is reopened first.
            packages();
            shadowOf(activity).clickMenuItem(items[i]);
            logs(lines[i]);
        }
    }
}
