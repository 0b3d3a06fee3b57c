/*
 * Exercises the Services list with a Debian image in which the helper has started VNC and SSH is
 * off. The list shows VNC in row 0 and SSH in row 1. Each checkbox mirrors a server's state, and a
 * click on it starts or stops that server, which the helper's status commands then confirm.
 * Tapping a row opens a client app when one is installed, and the not-found dialog otherwise.
 */
package com.alvirix.gnulinuxpro.services;

import static com.alvirix.gnulinuxpro.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Frg_StatusServices3Test {

    @Test
    public void rowsShowAndSwitchTheServers() throws Exception {
        Device device = new Device();
        device.start(device.image("debian-8.0_lxde_armhf.img", "vim editor"));
        // vncauto is given a user, a resolution and the mount, so the VNC row starts out running.
        device.bugtraq("vncauto 'user' '800x480' '" + device.mount + "'");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Device.open(activity, R.id.nav_services);
        RecyclerView list = activity.findViewById(R.id.request_view);
        // Both rows have to be bound before they can be read.
        waitFor(() -> list.getChildCount() == 2);
        View vnc = list.getChildAt(0);
        View ssh = list.getChildAt(1);

        assertEquals("VNC Server", ((TextView) vnc.findViewById(R.id.empName)).getText().toString());
        assertTrue(((TextView) vnc.findViewById(R.id.empNum)).getText().toString()
                .startsWith("Vnc is running\nHostname: localhost, Port: 5901\n"));
        assertTrue(((CheckBox) vnc.findViewById(R.id.checkBox)).isChecked());
        assertEquals("SSH is not running", ((TextView) ssh.findViewById(R.id.empNum)).getText().toString());
        assertFalse(((CheckBox) ssh.findViewById(R.id.checkBox)).isChecked());

        // Clicking SSH's unchecked box starts the server.
        ssh.findViewById(R.id.checkBox).performClick();
        waitFor(() -> ((TextView) ssh.findViewById(R.id.empNum)).getText().toString().startsWith("SSH is running"));
        // The helper reports "1" for a running server.
        assertEquals("1\n", device.bugtraq("sshstatus '" + device.mount + "'"));

        // Clicking VNC's checked box stops it, and the helper then reports "0".
        vnc.findViewById(R.id.checkBox).performClick();
        waitFor(() -> ((TextView) vnc.findViewById(R.id.empNum)).getText().toString().equals("Vnc is not running"));
        assertEquals("0\n", device.bugtraq("vncstatus '" + device.mount + "'"));

        // No VNC viewer is installed, so tapping the row only shows the not-found dialog.
        vnc.performClick();
        assertEquals("Package not found. Please install it from google play",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // ConnectBot is installed just before the SSH row is tapped, so that tap launches it.
        Device.install("org.connectbot");
        ssh.performClick();
        Intent terminal = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.connectbot", terminal.getComponent().getPackageName());
    }
}
