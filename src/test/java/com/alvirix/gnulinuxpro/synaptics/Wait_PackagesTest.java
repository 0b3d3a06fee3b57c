/*
 * Covers the Wait_Packages, Frg_Synaptic and Activity_Apt_JSON activities, which work under the
 * fixed /sdcard path. setUp creates /sdcard if it is missing and points Robolectric's external
 * storage at it. It then stores /sdcard/mnt as the mount preference and starts a Fedora image
 * there holding vim and htop. tearDown stops the image and removes what the tests made: the whole
 * of /sdcard when setUp created it, and otherwise only the listed files.
 */
package com.alvirix.gnulinuxpro.synaptics;

import static com.alvirix.gnulinuxpro.Device.log;
import static com.alvirix.gnulinuxpro.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.ShellExecuter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;

/** These starts use the phone's fixed /sdcard, which the test makes on this machine. */
@RunWith(RobolectricTestRunner.class)
public class Wait_PackagesTest {

    static final File SDCARD = new File("/sdcard");
    /**
     * mkdir returns false when /sdcard already exists, so made tells tearDown whether it may
     * delete the whole directory.
     */
    boolean made;
    Device device;

    @Before
    public void setUp() throws Exception {
        made = SDCARD.mkdir();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        device = new Device();
        // The preference is committed before the start, so each activity reads /sdcard/mnt as the
        // mount.
        Device.prefs().edit().putString("isoPathMount", "/sdcard/mnt").commit();
        device.bugtraq("start '" + device.image("fedora-23_lxde_armhfp.img", "vim Vi IMproved", "htop process viewer")
                + "' /sdcard/mnt");
    }

    @After
    public void tearDown() {
        device.bugtraq("stop /sdcard/mnt");
        // When /sdcard already existed, only these named paths are removed, and the rest of its
        // contents stay.
        ShellExecuter.Executer(made ? "rm -r /sdcard" : "rm -r /sdcard/mnt/.bugtraq /sdcard/mnt/root/listpack.json /sdcard/tools.json");
    }

    private void showsPackages(RecyclerView list) {
        // The image has two packages, and htop is expected in the second row.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("htop", ((TextView) list.getChildAt(1).findViewById(R.id.nombre)).getText().toString());
    }

    @Test
    public void waitPackagesListsThenOpensSynaptic() {
        Robolectric.setupActivity(Wait_Packages.class);
        Intent next = null;
        // Wait_Packages starts the next activity once its work ends, so this polls for up to 20000
        // ms (20 seconds). getNextStartedActivity removes the intent it returns, so the loop stops
        // at the first one.
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
            waitFor(() -> true);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Frg_Synaptic.class.getName(), next.getComponent().getClassName());

        // The activity is built from the very intent it was started with, so whatever that intent
        // carries reaches Frg_Synaptic.
        Frg_Synaptic synaptic = Robolectric.buildActivity(Frg_Synaptic.class, next).setup().get();
        RecyclerView list = synaptic.findViewById(R.id.request_view);
        showsPackages(list);

        // Row 0 is vim, and dialog item 0 installs it.
        list.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> synaptic.findViewById(R.id.outputView) != null && log(synaptic).contains("vim installed\n"));
    }

    @Test
    public void aptJsonListsPackages() {
        // Only onCreate runs here, so the state right after creation can be checked.
        ActivityController<Activity_Apt_JSON> controller = Robolectric.buildActivity(Activity_Apt_JSON.class).create();
        // The script runs off the UI thread, so the screen is up before its list.
        RecyclerView list = controller.get().findViewById(R.id.request_view);
        // The adapter exists but is still empty at this point.
        assertEquals(0, list.getAdapter().getItemCount());
        // The rest of the lifecycle runs, and only then is the list expected to fill.
        controller.start().resume().visible();
        showsPackages(list);
    }

    @Test
    public void listsStayEmptyWithNothingRunning() {
        // With the image stopped, both screens must stay empty.
        device.bugtraq("stop /sdcard/mnt");
        RecyclerView synaptic = Robolectric.setupActivity(Frg_Synaptic.class).findViewById(R.id.request_view);
        assertEquals(0, synaptic.getAdapter().getItemCount());

        RecyclerView list = Robolectric.buildActivity(Activity_Apt_JSON.class).create().get().findViewById(R.id.request_view);
        // A one-element array lets the anonymous observer set a flag that the wait lambda can
        // read.
        boolean[] filled = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                filled[0] = true;
            }
        });
        // Waiting for the adapter's change notice shows the fetch has finished, so the empty count
        // below is its result and not a check made before it ran.
        waitFor(() -> filled[0]);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
