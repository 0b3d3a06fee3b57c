/*
 * Drives the Start screen of MainActivity through its buttons, menu and drawer. setUp gives each
 * test a fresh Device and an Ubuntu image holding one package, and most tests start it with
 * Device.choose(0). Results are read from the screen's log through Device.log, and waitFor is used
 * until a marker line such as "done" appears. Device state is then checked separately by running
 * helper commands such as ismounted, vncstatus and sshstatus on the mount. The last test does the
 * same with the older Start fragment and also checks its scrolling.
 */
package com.alvirix.gnulinuxpro.mainsetup;

import static com.alvirix.gnulinuxpro.Device.log;
import static com.alvirix.gnulinuxpro.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class Frg_StartTest {

    Device device;
    File image;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        // The image is only built here; a test either starts it directly with device.start or
        // picks it by row through Device.choose.
        image = device.image("ubuntu-14.04_lxde_armhf.img", "vim Vi IMproved");
    }

    @Test
    public void startShowsSettingsAndHelperOutputWithTimeStampsAndNotification() {
        Device.choose(0);
        // commit writes the preferences synchronously, so the activity created next already sees
        // timeStamp and showNotification.
        Device.prefs().edit().putBoolean("timeStamp", true).putBoolean("showNotification", true).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.start).performClick();
        // "done" marks the end of the run, so every log check below sees the full output.
        waitFor(() -> log(activity).contains("done"));

        String log = log(activity);
        assertTrue(log, log.contains("[+] Distribution: " + device.images + "/ubuntu-14.04_lxde_armhf.img\n"));
        assertTrue(log, log.contains("[+] Mount Path: " + device.mount + "/\n"));
        // The password is shown only as a row of asterisks, never as its text.
        assertTrue(log, log.contains("[+] Password: *******\n"));
        // (?s) lets ".*" cross newlines, so the timestamped line can sit anywhere in the log, for
        // example "09:41:07: ubuntu14.04 is running".
        assertTrue(log, log.matches("(?s).*\\d\\d:\\d\\d:\\d\\d: ubuntu14\\.04 is running\n.*"));
        // This confirms on the device side, and not only in the log, that the image really got
        // mounted.
        assertEquals("is mounted\n", device.bugtraq("ismounted '" + device.mount + "'"));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification that was posted is taken; showNotification made the run post it.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ubuntu", shadowOf(notification).getContentTitle());
        assertEquals("Running...", shadowOf(notification).getContentText());
    }

    @Test
    public void noDistributionChosenWarns() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Distribution not choosed, please choose one.", shadowOf(dialog).getMessage());
        activity.findViewById(R.id.stop).performClick();
        // Stop with nothing chosen must also answer with a dialog, so the latest dialog is a
        // different object from the start warning.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // No "[+]" settings line means neither click began a run.
        assertFalse(log(activity).contains("[+]"));
    }

    @Test
    public void repeatedLinesAreDroppedUntilDone() {
        Device.choose(1); // Debian: its image is not there
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String error = "Error: image " + device.images + "/debian-8.0_lxde_armhf.img not found\n";

        activity.findViewById(R.id.start).performClick();
        waitFor(() -> log(activity).contains(error));
        // The second start uses the same missing image, so its error is a repeat of the first.
        activity.findViewById(R.id.start).performClick();
        // Tasks run one after another, so once stop has answered the second start has too.
        activity.findViewById(R.id.stop).performClick();
        waitFor(() -> log(activity).contains("Error: no distribution is running"));

        // Splitting on a marker gives one more piece than the marker has occurrences; for example,
        // "a Distribution: b Distribution: c" gives 3 pieces, so 2 occurrences. Both starts
        // printed their settings.
        assertEquals(log(activity), 2, log(activity).split("Distribution:").length - 1);
        // Pattern.quote is needed because the path's dots would otherwise be read as regex
        // wildcards. The count of 1 shows the repeated error line was kept only once.
        assertEquals(log(activity), 1, log(activity).split(Pattern.quote(error)).length - 1);
    }

    @Test
    public void startThenStartsVncAndSsh() {
        Device.choose(0);
        Device.prefs().edit().putBoolean("vncStartup", true).putBoolean("sshStartup", true).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.start).performClick();
        // The two server lines may arrive in either order, so the wait needs both.
        waitFor(() -> log(activity).contains("SSH server started") && log(activity).contains("VNC server started"));

        // Only the startup flags were set, so the user, 1280x720 and port 5901 come from the
        // defaults.
        assertTrue(log(activity).contains("VNC server started for user at 1280x720 on port 5901\n"));
        assertEquals("1\n", device.bugtraq("vncstatus '" + device.mount + "'"));
        assertEquals("1\n", device.bugtraq("sshstatus '" + device.mount + "'"));
    }

    @Test
    public void stopStopsTheDistribution() {
        Device.choose(0);
        // The image is mounted outside the app, so Stop has something running to unmount.
        device.start(image);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.stop).performClick();
        waitFor(() -> log(activity).contains("done"));

        assertTrue(log(activity).contains("Unmounted " + device.mount + "\n"));
        assertEquals("is not mounted\n", device.bugtraq("ismounted '" + device.mount + "'"));
    }

    @Test
    public void clearLogAndKeepItWhenRecreated() {
        Device.choose(0);
        // The controller is kept so the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((TextView) activity.findViewById(R.id.outputView)).append("old line\n");

        shadowOf(activity).clickMenuItem(R.id.clear);
        String cleared = log(activity);
        // The clear menu item replaces the old text with a header that begins with '#' characters.
        assertTrue(cleared.startsWith("######"));
        assertFalse(cleared.contains("old line"));

        controller.recreate();
        // The cleared log must survive recreation unchanged.
        assertEquals(cleared, log(controller.get()));

        // A run's lines stay when the drawer opens Start over the Start screen.
        MainActivity recreated = controller.get();
        recreated.findViewById(R.id.stop).performClick();
        waitFor(() -> log(recreated).contains("Error: no distribution is running"));
        Device.open(recreated, R.id.nav_start);
        // The error must follow the kept header directly, so reopening Start dropped neither part.
        assertTrue(log(recreated), log(recreated).startsWith(cleared + "Error: no distribution is running"));
    }

    @Test
    public void createUserFromTheDrawer() {
        // No distribution is chosen, so creating a user depends only on the mounted image.
        device.start(image);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Device.open(activity, R.id.nav_create_user);
        waitFor(() -> log(activity).contains("done"));

        assertTrue(log(activity), log(activity).contains("User user created\n"));
        // The log must not contain "changeme".
        assertFalse(log(activity).contains("changeme"));
    }

    @Test
    public void oldStartScreenKeepsOutputInViewAndOutlivesLeaving() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // commitNow adds the old fragment synchronously, so its views can be looked up on the next
        // line.
        activity.getFragmentManager().beginTransaction().replace(R.id.frame, new Frg_Start_old()).commitNow();
        TextView output = activity.findViewById(R.id.outputView);
        ScrollView scroll = activity.findViewById(R.id.scrollView);
        // 200 lines make the text taller than the scroll view, so there is room to scroll.
        output.setText(String.join("", Collections.nCopies(200, "old line\n")));

        activity.findViewById(R.id.start).performClick();
        // Nothing was chosen, so the old screen answers Start with "No image given".
        waitFor(() -> output.getText().toString().contains("No image given"));
        // This always-true wait is there so that the scroll has been applied before scrollY is
        // read below.
        waitFor(() -> true);
        assertTrue(scroll.getScrollY() > 0);
        // Being scrolled to the end means scrollY equals the text's bottom minus the viewport
        // height, for example 4000 - 800 = 3200.
        assertEquals(output.getBottom() - scroll.getHeight(), scroll.getScrollY());

        activity.findViewById(R.id.stop).performClick();
        // The old screen is left while Stop runs, yet its output view still receives the error.
        Device.open(activity, R.id.nav_start);
        waitFor(() -> output.getText().toString().contains("Error: no distribution is running"));
    }
}
