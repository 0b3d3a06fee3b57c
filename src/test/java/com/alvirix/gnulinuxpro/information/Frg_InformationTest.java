/*
 * Checks that the Information screen fills each preference summary from a running chroot. A Device
 * starts a Kali image, and the helper's sshauto command is run on its mount so that SSH is up. The
 * drawer then opens Information. The rooted summary is the one value waited on, and the other
 * summaries are read right after it. The last part reopens the screen and leaves it at once, then
 * waits on a Preference held from the fragment that was left.
 */
package com.alvirix.gnulinuxpro.information;

import static com.alvirix.gnulinuxpro.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.preference.Preference;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Frg_InformationTest {

    @Test
    public void showsChrootAndDeviceFacts() throws Exception {
        Device device = new Device();
        device.start(device.image("kalilinux_lxde_armhf.img", "nmap scanner"));
        device.bugtraq("sshauto '" + device.mount + "'");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Device.open(activity, R.id.nav_information);
        Frg_Information info = (Frg_Information) activity.getFragmentManager().findFragmentById(R.id.frame);
        // Only rootedDevice is waited on, so the assertions below rely on every other summary
        // being set by the time this one is.
        waitFor(() -> info.findPreference("rootedDevice").getSummary() != null);

        assertEquals("Yes", info.findPreference("mountedStatus").getSummary());
        assertTrue(info.findPreference("androidVersion").getSummary().toString().endsWith(" " + Build.VERSION.RELEASE));
        assertEquals("Vnc is not running", info.findPreference("vncStatus").getSummary());
        assertEquals("SSH is running", info.findPreference("sshStatus").getSummary());
        // The summary must be whole megabytes, such as "512 MB"; a decimal such as "512.5 MB"
        // fails the match.
        assertTrue(info.findPreference("memoryUsage").getSummary().toString().matches("\\d+ MB"));
        // One to three digits allows "0%" up to "100%", but also any value up to "999%".
        assertTrue(info.findPreference("cpuUsage").getSummary().toString().matches("\\d{1,3}%"));
        assertTrue(info.findPreference("ipAddress").getSummary().toString()
                .matches("\\d+\\.\\d+\\.\\d+\\.\\d+|No internet detected"));
        // The MAC must be upper-case hex pairs joined by colons, such as "0A:1B:2C:3D:4E:5F";
        // lower-case hex does not match.
        assertTrue(info.findPreference("macAddress").getSummary().toString()
                .matches("([0-9A-F]{2}:)+[0-9A-F]{2}|No MAC detected"));
        assertEquals("Yes", info.findPreference("rootedDevice").getSummary());
        assertEquals("Found", info.findPreference("bugtraqBinary").getSummary());

        // Left while the probes run, the screen still gets its facts, with no crash.
        Device.open(activity, R.id.nav_information);
        // The Preference is captured from the freshly opened fragment before navigating away, so
        // the wait below watches the fragment that was left.
        Preference rooted = ((Frg_Information) activity.getFragmentManager().findFragmentById(R.id.frame))
                .findPreference("rootedDevice");
        Device.open(activity, R.id.nav_start);
        // This wait ends only if the fragment that was left still writes its summary once it is
        // off screen.
        waitFor(() -> rooted.getSummary() != null);
    }
}
