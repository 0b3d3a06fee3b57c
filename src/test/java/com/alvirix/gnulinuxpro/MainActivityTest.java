/*
 * Robolectric tests of MainActivity's drawer. One checks that a fresh activity shows a Start
 * screen in R.id.frame with an eight-item menu. The other opens every item in turn through
 * Device.open and checks the screen class that lands in the frame, waiting for each screen's
 * background load before moving on.
 */
package com.alvirix.gnulinuxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.alvirix.gnulinuxpro.configuration.Frg_Configuration;
import com.alvirix.gnulinuxpro.distributions.Frg_Distributions;
import com.alvirix.gnulinuxpro.information.Frg_Information;
import com.alvirix.gnulinuxpro.mainsetup.Frg_Start;
import com.alvirix.gnulinuxpro.requeriments.Frg_Requeriments;
import com.alvirix.gnulinuxpro.services.Frg_StatusServices3;
import com.alvirix.gnulinuxpro.synaptics.Frg_Synaptic_old;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the activity on the JVM with shadowed Android classes, so no device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnStartWithDrawer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof Frg_Start);
        assertNotNull(activity.findViewById(R.id.start));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Eight matches the eight items the next test opens one by one.
        assertEquals(8, menu.size());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        Device device = new Device(); // the package list needs a running distribution
        // The image holds one package line, so the packages screen has something to list.
        device.start(device.image("debian-8.0_lxde_armhf.img", "vim editor"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // items and screens are parallel arrays: items[i] must open screens[i]. Both create user
        // and Start give Frg_Start.
        int[] items = {R.id.nav_distributions, R.id.nav_services, R.id.nav_packages, R.id.nav_requirements,
                R.id.nav_settings, R.id.nav_information, R.id.nav_create_user, R.id.nav_start};
        Class<?>[] screens = {Frg_Distributions.class, Frg_StatusServices3.class, Frg_Synaptic_old.class,
                Frg_Requeriments.class, Frg_Configuration.class, Frg_Information.class, Frg_Start.class, Frg_Start.class};
        for (int i = 0; i < items.length; i++) {
            Device.open(activity, items[i]);
            Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frame);
            assertEquals(screens[i], shown.getClass());
            assertNotNull(shown.getView());
            // Background loads finish before their screen is left.
            RecyclerView list = shown.getView().findViewById(R.id.request_view);
            // Only screens whose layout has request_view have a list; its adapter is set once the
            // load ends.
            if (list != null) Device.waitFor(() -> list.getAdapter() != null);
            if (shown instanceof Frg_Information) {
                // The Information screen fills the rootedDevice summary in the background, so the
                // test waits for it before leaving.
                Device.waitFor(() -> ((Frg_Information) shown).findPreference("rootedDevice").getSummary() != null);
            }
        }
        // The last item is nav_start, opened right after create user; null arguments show the new
        // Start screen did not inherit the "create-newuser" bundle.
        assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.frame).getArguments());
    }
}
