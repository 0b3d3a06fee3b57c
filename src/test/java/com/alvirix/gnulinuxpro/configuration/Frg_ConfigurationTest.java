/*
 * Drives the settings screen opened from the drawer. It checks summaries against the preferences
 * Device saved and against the defaults, and checks that a new resolution code changes its
 * summary. It also checks that each lock preference turns on with one click and off with the next,
 * and that the apply menu item answers with a not-available dialog.
 */
package com.alvirix.gnulinuxpro.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class Frg_ConfigurationTest {

    @Test
    public void summariesLocksAndApply() throws Exception {
        // Creating Device saves isoPath as the temp folder, which the isoPath summary is checked
        // against.
        Device device = new Device();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Device.open(activity, R.id.nav_settings);
        Frg_Configuration settings = (Frg_Configuration) activity.getFragmentManager().findFragmentById(R.id.frame);
        PreferenceScreen screen = settings.getPreferenceScreen();

        assertEquals(device.images.getPath(), settings.findPreference("isoPath").getSummary());
        // The test never sets the user or resolution, so these summaries are the screen's
        // defaults.
        assertEquals("user", settings.findPreference("userNameV").getSummary());
        // The password preference keeps no summary, so its value is never shown on screen.
        assertNull(settings.findPreference("passWordV").getSummary());
        assertEquals("1280x720", settings.findPreference("resoLutionTest2").getSummary());
        ((ListPreference) settings.findPreference("resoLutionTest2")).setValue("2");
        assertEquals("800x480", settings.findPreference("resoLutionTest2").getSummary());

        // Each click flips FLAG_KEEP_SCREEN_ON on the activity's window, so two clicks check both
        // directions.
        settings.findPreference("lockScreen").performClick(screen);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        settings.findPreference("lockScreen").performClick(screen);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        settings.findPreference("lockWifi").performClick(screen);
        // The active count goes from 1 to 0, so the second click releases the lock the first one
        // took.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        settings.findPreference("lockWifi").performClick(screen);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());

        settings.findPreference("lockCPU").performClick(screen);
        // The latest wake lock is the one the first click made; the same object is checked after
        // both clicks.
        PowerManager.WakeLock cpu = ShadowPowerManager.getLatestWakeLock();
        assertTrue(cpu.isHeld());
        settings.findPreference("lockCPU").performClick(screen);
        assertFalse(cpu.isHeld());

        // Fires the apply item of the activity's options menu as if it were tapped.
        shadowOf(activity).clickMenuItem(R.id.apply_config);
        assertEquals("Option not avalible yet... working on it.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
