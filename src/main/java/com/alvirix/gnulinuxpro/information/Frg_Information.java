/*
 * Builds a status screen whose rows are preferences from pref_information, each showing one fact
 * about the device or its environment in its summary. onCreate inflates the preferences, looks up
 * ten rows by key, and starts a single background thread that runs nine Utils probes in turn. The
 * thread then hands all nine results to one UI-thread runnable that turns each into display text.
 * Separately, while the screen is resumed, changes to edit-text or list preferences on it are
 * copied into their summaries. The options menu is emptied for this screen.
 */
package com.alvirix.gnulinuxpro.information;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.Utils;

public class Frg_Information extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Asks for onCreateOptionsMenu callbacks; without it the menu clearing at the end of the
        // class never runs.
        setHasOptionsMenu(true);

        // Must come before the findPreference calls below, which search only the preferences
        // inflated here.
        addPreferencesFromResource(R.xml.pref_information);

        if (Build.VERSION.SDK_INT >= 23) {
            PreferenceManager.getDefaultSharedPreferences(getContext());
        }


        // Each key must exist in pref_information; findPreference returns null for a missing key,
        // and the matching setSummary in the UI runnable would then fail.
        final Preference mounted = findPreference("mountedStatus");
        final Preference aversion = findPreference("androidVersion");
        final Preference vncstatus = findPreference("vncStatus");
        final Preference sshstatus = findPreference("sshStatus");
        final Preference musage = findPreference("memoryUsage");
        final Preference cusage = findPreference("cpuUsage");
        final Preference ip = findPreference("ipAddress");
        final Preference mac = findPreference("macAddress");
        final Preference deviceRoot = findPreference("rootedDevice");
        final Preference bugtraqbin = findPreference("bugtraqBinary");

        // All probes run off the UI thread. Their results are captured in finals so the UI
        // runnable below can read them. The activity is taken now, as getActivity() gives null
        // once the screen is left while the probes run.
        final Activity activity = getActivity();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // The probes run one after another on this one thread, and nothing is shown until
                // all nine have returned, so one slow probe delays every row.
                final String isMounted = Utils.isMounted(activity);
                final String vncStatus = Utils.vncStatus(activity);
                final String sshStatus = Utils.sshStatus(activity);
                final Long memoryUsage = Utils.memoryUsage(activity);
                final String cpuUsage = Utils.cpuUsage();
                final String ipAddress = Utils.getIpAddress(activity);
                final String macAddress = Utils.getMacAddr(activity);
                final boolean rooted = Utils.checkRooted();
                final boolean bugtraqbinary = Utils.BugtraqExist(activity);


                // Preference summaries are changed only here on the UI thread, after every probe
                // result is ready.
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        // Surrounding whitespace is trimmed first; any other text, such as an
                        // empty result, shows "No".
                        if (isMounted.trim().equals("is mounted"))
                            mounted.setSummary("Yes");
                        else mounted.setSummary("No");
                        // Read straight from the Build constants, so this row needs no probe
                        // result.
                        aversion.setSummary(android.os.Build.BRAND + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE);
                        // Only "1" after trimming counts as running; "0" or an empty string shows
                        // the not-running text. The SSH check below follows the same rule.
                        if (vncStatus.trim().equals("1"))
                            vncstatus.setSummary("Vnc is running");
                        else vncstatus.setSummary("Vnc is not running");
                        if (sshStatus.trim().equals("1"))
                            sshstatus.setSummary("SSH is running");
                        else sshstatus.setSummary("SSH is not running");
                        // The Long is printed as a whole number with " MB" added, so 512 shows as
                        // "512 MB".
                        musage.setSummary(memoryUsage.toString().trim() + " MB");
                        cusage.setSummary(cpuUsage.trim());

                        if (bugtraqbinary)
                            bugtraqbin.setSummary("Found");
                        else bugtraqbin.setSummary("Binary not found.");

                        // A null result stands for no address and gets a fixed message instead;
                        // the MAC row below does the same.
                        if (ipAddress != null)
                            ip.setSummary(ipAddress.trim());
                        else
                            ip.setSummary("No internet detected");

                        if (macAddress != null)
                            mac.setSummary(macAddress.trim());
                        else
                            mac.setSummary("No MAC detected");

                        if (rooted)
                            deviceRoot.setSummary("Yes");
                        else deviceRoot.setSummary("No");
                    }
                });
            }
        });

        t.start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so summaries are updated from preference
        // changes only while the screen is in the foreground.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * findPreference gives null when the key is not on this screen; null fails both instanceof
     * tests, so such changes are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        Preference preference = findPreference(key);

        if (preference instanceof EditTextPreference) {
            EditTextPreference etp = (EditTextPreference) preference;
            preference.setSummary(etp.getText());
        }

        if (preference instanceof ListPreference) {
            ListPreference lp = (ListPreference) preference;
            // getEntry gives the label shown to the user for the selected value, not the stored
            // value.
            preference.setSummary(lp.getEntry());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundResource(R.drawable.background);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes every item already added by the activity or other fragments, so this screen
        // shows an empty options menu.
        menu.clear();
    }

}
