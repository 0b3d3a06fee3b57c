package com.alvirix.gnulinuxpro.distributions;

import static com.alvirix.gnulinuxpro.Device.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class Frg_DistributionsTest {

    Device device;
    MainActivity activity;
    RecyclerView list;
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        Device.open(activity, R.id.nav_distributions);
        list = activity.findViewById(R.id.request_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);
    }

    private android.view.View row(int row) {
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    private void tap(int row, int... items) {
        row(row).performClick();
        for (int item : items) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
    }

    @Test
    public void listsTenRowsWithFoundAndRunning() throws Exception {
        device.start(device.image("debian-8.0_lxde_armhf.img", "vim editor"));
        open();

        assertEquals("Ubuntu", text(0, R.id.textONEs));
        assertEquals("RaspberryPwn", text(9, R.id.textONEs));
        assertEquals("Downloaded: Yes, found!", text(1, R.id.downloaded));
        assertEquals("Status: Running", text(1, R.id.status));
        for (int row : new int[]{0, 2, 3, 4, 5, 6, 7, 8, 9}) {
            assertEquals("Downloaded: No, not found!", text(row, R.id.downloaded));
            assertEquals("Status: Not running", text(row, R.id.status));
        }

        device.image("fedora-23_lxde_armhfp.img", "vim editor");
        ((Frg_Distributions) activity.getFragmentManager().findFragmentById(R.id.frame)).onRefresh();
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);
        assertEquals("Downloaded: Yes, found!", text(2, R.id.downloaded));
    }

    @Test
    public void checkBoxChoosesOnlyAFoundDistribution() throws Exception {
        device.image("debian-8.0_lxde_armhf.img", "vim editor");
        open();

        row(1).findViewById(R.id.checkbox).performClick();
        assertEquals("1", activity.getSharedPreferences("MyPref", 0).getString("so", null));
        waitFor(() -> ((CheckBox) row(1).findViewById(R.id.checkbox)).isChecked());

        CheckBox ubuntu = row(0).findViewById(R.id.checkbox);
        ubuntu.performClick();
        assertFalse(ubuntu.isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Distribution Not Found or Downloaded"));
        assertEquals("1", activity.getSharedPreferences("MyPref", 0).getString("so", null));

        // After the refusal, the first tap on the chosen row clears it.
        row(1).findViewById(R.id.checkbox).performClick();
        assertNull(activity.getSharedPreferences("MyPref", 0).getString("so", null));
    }

    @Test
    public void downloadsAndUnzipsFromTheServer() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("ubuntu-14.04_lxde_armhf.img"));
            out.write("vim editor\n".getBytes());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gnulinux/distributions/ubuntu-14.04_lxde_armhf.img.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        open();
        File zipFile = new File(device.images, "ubuntu-14.04_lxde_armhf.img.zip");
        File img = new File(device.images, "ubuntu-14.04_lxde_armhf.img");

        tap(0, 0, 0); // Download, Only Download
        waitFor(() -> zipFile.length() == zip.size());
        assertFalse(img.exists());

        zipFile.delete();
        tap(0, 0, 1); // Download, Download and Unzip
        waitFor(() -> img.length() > 0);
        assertArrayEquals(zip.toByteArray(), Files.readAllBytes(zipFile.toPath()));
        assertEquals("vim editor\n", new String(Files.readAllBytes(img.toPath())));

        ((Frg_Distributions) activity.getFragmentManager().findFragmentById(R.id.frame)).onRefresh();
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);
        assertEquals("Downloaded: Yes, found!", text(0, R.id.downloaded));
    }

    @Test
    public void externalDownloadAndOpenFolder() {
        open();

        tap(0, 0, 2); // Download, External Download
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://distros.example:6500/gnulinux/distributions/ubuntu-14.04_lxde_armhf.img.zip",
                browser.getDataString());

        tap(0, 1); // Open Folder, with no file manager
        assertEquals("Install the app: Es File explorer", ShadowToast.getTextOfLatestToast());
    }
}
