package com.alvirix.gnulinuxpro.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.alvirix.gnulinuxpro.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Chroot and device facts for the screens. What lives in the chroot is asked of the bugtraq helper
 * through su, for the chroot at the settings' mount path.
 */
public class Utils {

    private static WifiManager.WifiLock wifiLock;
    private static PowerManager.WakeLock wakeLock;

    /** The running distribution's name as the helper gives it, e.g. "ubuntu14.04"; "" when none. */
    public static String Checkrunningdistro(Context context) {
        return helper(context, "distro");
    }

    /** "is mounted" when an image is mounted at the mount path, "is not mounted" otherwise. */
    public static String isMounted(Context context) {
        return helper(context, "ismounted");
    }

    /** "1" when the VNC server runs in the chroot, "0" otherwise. */
    public static String vncStatus(Context context) {
        return helper(context, "vncstatus");
    }

    /** "1" when the SSH server runs in the chroot, "0" otherwise. */
    public static String sshStatus(Context context) {
        return helper(context, "sshstatus");
    }

    /** Starts the VNC server for the settings' user, at the settings' resolution. */
    public static void startVNC(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String code = sharedPrefs.getString("resoLutionTest2", "");
        String[] codes = context.getResources().getStringArray(R.array.resolution_values);
        String[] sizes = context.getResources().getStringArray(R.array.resolution_entries);
        String size = code;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) size = sizes[i];
        }
        helper(context, "vncauto " + quote(sharedPrefs.getString("userNameV", "")) + " " + quote(size));
    }

    public static void stopVNC(Context context) {
        helper(context, "vncstop");
    }

    public static void startSSH(Context context) {
        helper(context, "sshauto");
    }

    public static void stoptSSH(Context context) {
        helper(context, "sshstop");
    }

    /** Memory in use, in MB. */
    public static Long memoryUsage(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return (info.totalMem - info.availMem) / (1024 * 1024);
    }

    /** CPU use over a short sample of /proc/stat, e.g. "23%"; "Unknown" where it can't be read. */
    public static String cpuUsage() {
        try {
            long[] before = cpuTimes();
            Thread.sleep(300);
            long[] after = cpuTimes();
            long total = after[0] - before[0];
            long idle = after[1] - before[1];
            return (total > 0 ? 100 * (total - idle) / total : 0) + "%";
        } catch (IOException | InterruptedException | RuntimeException e) {
            return "Unknown";
        }
    }

    /** All CPU time and idle time so far, from the first line of /proc/stat. */
    private static long[] cpuTimes() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
        String[] fields = reader.readLine().trim().split("\\s+");
        reader.close();
        long total = 0;
        for (int i = 1; i < fields.length; i++) total += Long.parseLong(fields[i]);
        // idle and iowait
        return new long[]{total, Long.parseLong(fields[4]) + Long.parseLong(fields[5])};
    }

    /** The first IPv4 address of an interface that is up and not loopback; null when none. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The hardware address of the first interface that is not loopback and has one; null when none. */
    public static String getMacAddr(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (nif.isLoopback() || mac == null || mac.length == 0) continue;
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    if (text.length() > 0) text.append(':');
                    text.append(String.format("%02X", b));
                }
                return text.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** An su is found on the PATH. */
    public static boolean checkRooted() {
        return onPath("su");
    }

    /** The bugtraq helper is found on the PATH. */
    public static boolean BugtraqExist(Context context) {
        return onPath("bugtraq");
    }

    /** The current time, for log lines. */
    public static String TimeStampOn(Context context) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Takes or releases the app's Wi-Fi lock. */
    public static void keepWiFiOn(Context context, boolean on) {
        if (wifiLock == null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "gnulinuxpro:wifi");
            wifiLock.setReferenceCounted(false);
        }
        if (on) wifiLock.acquire();
        else wifiLock.release();
    }

    /** Takes or releases the app's partial wake lock, which keeps the CPU running. */
    public static void keepCpuAwake(Context context, boolean on) {
        if (wakeLock == null) {
            PowerManager power = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gnulinuxpro:cpu");
            wakeLock.setReferenceCounted(false);
        }
        if (on) wakeLock.acquire();
        else wakeLock.release();
    }

    private static boolean onPath(String name) {
        for (String dir : String.valueOf(System.getenv("PATH")).split(":")) {
            if (new File(dir, name).canExecute()) return true;
        }
        return false;
    }

    /** Runs "bugtraq <command> '<mount path>'" and gives its output, trimmed. */
    private static String helper(Context context, String command) {
        String mount = PreferenceManager.getDefaultSharedPreferences(context).getString("isoPathMount", "");
        if (mount.endsWith("/")) mount = mount.substring(0, mount.length() - 1);
        return ShellExecuter.Executer("bugtraq " + command + " " + quote(mount)).trim();
    }

    /** One literal word for the shell under su. */
    private static String quote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }
}
