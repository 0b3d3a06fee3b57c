/*
 * Tests the Utils helpers against a Device. The first test starts ten images in turn, stopping the
 * previous one each time. It requires the lower-cased running-distribution name to contain only
 * its own row key, which makes a 10-by-10 check. The second test follows isMounted, vncStatus and
 * sshStatus as the image and then the VNC and SSH servers are started and stopped.
 */
package com.alvirix.gnulinuxpro.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alvirix.gnulinuxpro.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void runningDistroMatchesOnlyItsOwnRow() throws Exception {
        // The images that Frg_Start starts, and the names that Frg_Distributions looks for, by row.
        String[] images = {"ubuntu-14.04_lxde_armhf.img", "debian-8.0_lxde_armhf.img", "fedora-23_lxde_armhfp.img",
                "raspbian_lxde_armhf.img", "pwnpi-3.0_openbox_armhf.img", "archlinux-lxde_armhf.img",
                "fruitywifi_lxde_armhf.img", "kalilinux_lxde_armhf.img", "openSUSE-12.3_xfce_armhfp.img",
                "raspberrypwn_lxde_armhf.img"};
        // The keys are aligned by index with the images above, so the match is expected only where
        // the row equals the image index.
        String[] rows = {"ubuntu14", "debian", "fedora", "raspbian", "pwnpi", "archlinux", "fruitywifi",
                "kalilinux", "opensuse", "raspberrypwn"};
        Device device = new Device();
        // With nothing running, the name is empty.
        assertEquals("", Utils.Checkrunningdistro(context));
        for (int i = 0; i < images.length; i++) {
            // The previous image is stopped first, so only one image is running when the name is
            // read.
            device.bugtraq("stop '" + device.mount + "'");
            device.start(device.image(images[i], "vim editor"));
            // The keys are lower case, so the name is lower-cased too; for example, "openSUSE"
            // becomes "opensuse".
            String running = Utils.Checkrunningdistro(context).toLowerCase();
            for (int row = 0; row < rows.length; row++) {
                // Each pair must match exactly when i == row; for example, the name for
                // raspberrypwn must not contain "raspbian", and the reverse.
                assertEquals(running + " against " + rows[row], i == row, running.contains(rows[row]));
            }
        }
    }

    @Test
    public void statusFollowsStartAndStop() throws Exception {
        Device device = new Device();
        // The user and stored resolution value set here are the ones the VNC file check below
        // expects to see as "alice 800x480".
        Device.prefs().edit().putString("userNameV", "alice").putString("resoLutionTest2", "2").commit();
        assertEquals("is not mounted", Utils.isMounted(context));
        // Before any start, nothing is mounted and VNC reports "0".
        assertEquals("0", Utils.vncStatus(context));

        device.start(device.image("debian-8.0_lxde_armhf.img", "vim editor"));
        assertEquals("is mounted", Utils.isMounted(context));

        Utils.startVNC(context);
        assertEquals("1", Utils.vncStatus(context));
        // Starting VNC writes the user and resolution into .bugtraq/vnc under the mount.
        assertEquals("alice 800x480\n", new String(Files.readAllBytes(new File(device.mount, ".bugtraq/vnc").toPath())));
        Utils.startSSH(context);
        assertEquals("1", Utils.sshStatus(context));

        Utils.stopVNC(context);
        assertEquals("0", Utils.vncStatus(context));
        // Stopping VNC leaves SSH running, so each status is tracked on its own.
        assertEquals("1", Utils.sshStatus(context));
        Utils.stoptSSH(context);
        assertEquals("0", Utils.sshStatus(context));
    }
}
