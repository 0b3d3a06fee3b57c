package com.alvirix.gnulinuxpro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.utils.ShellExecuter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Test helper: a phone's image folder and mount path in a temporary folder, used through stubs/. */
public class Device {

    public final File images;
    public final String mount;

    public Device() throws IOException {
        images = Files.createTempDirectory("images").toFile();
        mount = images + "/mnt";
        prefs().edit().putString("isoPath", images.getPath()).putString("isoPathMount", mount + "/").commit();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Chooses the distribution of the given row, as the Distributions screen saves it. */
    public static void choose(int row) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("so", String.valueOf(row)).commit();
    }

    /** A stand-in image: one line for each package, "<name> <description>". */
    public File image(String name, String... packages) throws IOException {
        File image = new File(images, name);
        Files.write(image.toPath(), String.join("\n", packages).concat("\n").getBytes());
        return image;
    }

    /** Runs the helper stand-in directly: "bugtraq <command> '<mount>'" or with the mount elsewhere. */
    public String bugtraq(String command) {
        return ShellExecuter.Executer("bugtraq " + command);
    }

    public void start(File image) {
        bugtraq("start '" + image + "' '" + mount + "'");
    }

    /** Installs another app with a launcher activity, as the package manager then reports it. */
    public static void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Opens a drawer item of MainActivity. */
    public static void open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a drawer screen and leaves it for Start while its load is held back: the load's dialog
     * closes. The app's tasks run one at a time, so the left load ends before the next one.
     */
    public static void leaveWhileLoading(MainActivity activity, int item) {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        open(activity, item);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        open(activity, R.id.nav_start);
        assertFalse(loading.isShowing());
        hold.countDown();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The Start screen's log. */
    public static String log(Activity activity) {
        return ((TextView) activity.findViewById(R.id.outputView)).getText().toString();
    }
}
