/*
 * Tests the distributions screen end to end. Ten rows show whether each image is in the images
 * folder and whether its chroot is running. A checkbox choice is saved under "so" in MyPref, and
 * only for a found image. Downloads come over HTTP from a local server that the JVM's HTTP proxy
 * properties point at, keyed by the zip's path. Failed downloads and unzips show toasts,
 * cancelling stops a download, and the external and folder options send intents or toasts.
 */
package com.alvirix.gnulinuxpro.distributions;

import static com.alvirix.gnulinuxpro.Device.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.Device;
import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The h3000dp qualifier makes the screen tall enough for the RecyclerView to lay out all ten rows
 * at once, which open() waits for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class Frg_DistributionsTest {

    Device device;
    MainActivity activity;
    RecyclerView list;
    /**
     * Made on first use by serve and stopped in tearDown, so tests that serve nothing start no
     * server.
     */
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh temp images folder and a saved mount path, so found and running
        // states never leak between tests.
        device = new Device();
    }

    @After
    public void tearDown() {
        // The proxy properties are set only together with the server, so they are cleared only
        // then; left set, later HTTP would go to a closed port.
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
        // An adapter with ten children means the screen's background load has finished and every
        // row is bound.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);
    }

    private android.view.View row(int row) {
        // A row may not be bound yet after a change; waitFor idles the main looper until layout
        // binds it.
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Serves an image's zip at its download address, through the proxy that the README sets. */
    private void serve(String zip, HttpHandler handler) throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back for the proxy setting.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A thread pool lets a stalled handler block only its own request, not later ones.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            // With these properties, plain HTTP requests go to this server whatever host the
            // address names, so only the path picks a handler.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        server.createContext("/gnulinux/distributions/" + zip, handler);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        // The declared length equals the body, so the client sees a complete response unless the
        // handler sends otherwise.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * One entry named like the image, so unzipping yields the image file beside the zip.
     */
    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
        }
        return zip.toByteArray();
    }

    /** Waits until the tasks started so far have ended and shown their results. */
    private static void tasksDone() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in order, so this countdown runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        // One more idle lets results that finished tasks posted to the main thread be shown.
        waitFor(() -> true);
    }

    private String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    private void tap(int row, int... items) {
        // Each listed index clicks an item in the newest alert dialog, so a path like 0, 1 walks a
        // menu and then its submenu.
        row(row).performClick();
        for (int item : items) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
    }

    @Test
    public void listsTenRowsWithFoundAndRunning() throws Exception {
        // Starting the Debian image makes row 1 both found and running.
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

        // The file is added after the first load, so only onRefresh can show row 2 as found.
        device.image("fedora-23_lxde_armhfp.img", "vim editor");
        ((Frg_Distributions) activity.getFragmentManager().findFragmentById(R.id.frame)).onRefresh();
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);
        assertEquals("Downloaded: Yes, found!", text(2, R.id.downloaded));
    }

    @Test
    public void leavingWhileLoadingClosesTheDialog() {
        // Device blocks the serial executor, so the screen's load is still pending when Start
        // replaces it.
        Device.leaveWhileLoading(Robolectric.setupActivity(MainActivity.class), R.id.nav_distributions);
        open(); // with no crash from the left load
    }

    @Test
    public void checkBoxChoosesOnlyAFoundDistribution() throws Exception {
        device.image("debian-8.0_lxde_armhf.img", "vim editor");
        open();

        // A found row can be chosen; its index is saved as a string.
        row(1).findViewById(R.id.checkbox).performClick();
        assertEquals("1", activity.getSharedPreferences("MyPref", 0).getString("so", null));
        // The box appears checked only after the list rebinds, hence the wait.
        waitFor(() -> ((CheckBox) row(1).findViewById(R.id.checkbox)).isChecked());

        CheckBox ubuntu = row(0).findViewById(R.id.checkbox);
        // Ubuntu's image is absent, so the tap is refused: the box stays unchecked, a toast
        // explains, and the saved choice stays "1".
        ubuntu.performClick();
        assertFalse(ubuntu.isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Distribution Not Found or Downloaded"));
        assertEquals("1", activity.getSharedPreferences("MyPref", 0).getString("so", null));

        // After the refusal, the first tap on the chosen row clears it.
        row(1).findViewById(R.id.checkbox).performClick();
        // Clearing removes the key instead of storing an empty value.
        assertNull(activity.getSharedPreferences("MyPref", 0).getString("so", null));
    }

    @Test
    public void downloadsAndUnzipsFromTheServer() throws Exception {
        byte[] zip = zip("ubuntu-14.04_lxde_armhf.img", "vim editor\n".getBytes());
        // The served path matches the zip name the screen asks for on row 0.
        serve("ubuntu-14.04_lxde_armhf.img.zip", exchange -> send(exchange, zip));
        open();
        File zipFile = new File(device.images, "ubuntu-14.04_lxde_armhf.img.zip");
        File img = new File(device.images, "ubuntu-14.04_lxde_armhf.img");

        tap(0, 0, 0); // Download, Only Download
        // Only Download leaves just the zip, byte for byte the served size.
        waitFor(() -> zipFile.length() == zip.length);
        assertFalse(img.exists());

        // Deleting the zip makes the second tap download again, and shows the zip is kept after
        // unzipping.
        zipFile.delete();
        tap(0, 0, 1); // Download, Download and Unzip
        waitFor(() -> img.length() > 0);
        assertArrayEquals(zip, Files.readAllBytes(zipFile.toPath()));
        assertEquals("vim editor\n", new String(Files.readAllBytes(img.toPath())));

        ((Frg_Distributions) activity.getFragmentManager().findFragmentById(R.id.frame)).onRefresh();
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);
        // After refresh the unzipped image makes Ubuntu found.
        assertEquals("Downloaded: Yes, found!", text(0, R.id.downloaded));
    }

    @Test
    public void failedDownloadOrUnzipIsShownAndCancelStops() throws Exception {
        byte[] random = new byte[200000];
        // Seed 1 gives the same bytes every run; random bytes barely compress, so halving the zip
        // cuts into the entry's data.
        new Random(1).nextBytes(random);
        byte[] debian = zip("debian-8.0_lxde_armhf.img", random);
        // The length header matches the cut body, so the download succeeds and only the unzip
        // fails.
        serve("debian-8.0_lxde_armhf.img.zip", exchange -> send(exchange, Arrays.copyOf(debian, debian.length / 2)));
        byte[] fedora = zip("fedora-23_lxde_armhfp.img", random);
        CountDownLatch stall = new CountDownLatch(1);
        serve("fedora-23_lxde_armhfp.img.zip", exchange -> {
            // Sends ten bytes, then holds the response open until the test releases stall, so the
            // download stays in progress.
            exchange.sendResponseHeaders(200, fedora.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(fedora, 0, 10);
                body.flush();
                stall.await();
                body.write(fedora, 10, fedora.length - 10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        open();

        // No context serves the Ubuntu zip, so the server answers 404 and no image file is made.
        tap(0, 0, 1); // Ubuntu is not on the server
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download failed: "));
        assertFalse(new File(device.images, "ubuntu-14.04_lxde_armhf.img").exists());

        tap(1, 0, 1); // Debian's zip is cut short
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unzip failed: "));

        File fedoraZip = new File(device.images, "fedora-23_lxde_armhfp.img.zip");
        tap(2, 0, 1);
        // Ten bytes on disk show the download is under way and held by the server.
        waitFor(() -> fedoraZip.length() == 10);
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The negative button of the progress dialog is its cancel.
        download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !download.isShowing());
        // Releasing the server lets the handler end, and tasksDone waits until the cancelled task
        // has finished too.
        stall.countDown();
        tasksDone();
        // A shorter zip and no image show the download stopped and the unzip never ran.
        assertTrue(fedoraZip.length() < fedora.length);
        assertFalse(new File(device.images, "fedora-23_lxde_armhfp.img").exists());
    }

    @Test
    public void externalDownloadAndOpenFolder() {
        open();

        // External Download sends the zip's address to a browser through an ACTION_VIEW intent.
        tap(0, 0, 2); // Download, External Download
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://distros.example:6500/gnulinux/distributions/ubuntu-14.04_lxde_armhf.img.zip",
                browser.getDataString());

        // No app that can open the folder is installed in this test, so a toast asks for one.
        tap(0, 1); // Open Folder, with no file manager
        assertEquals("Install the app: Es File explorer", ShadowToast.getTextOfLatestToast());
    }
}
