/*
 * Settings are read from and written to the default shared preferences, with the screen built from
 * the pref_configuration XML. onCreate seeds defaults, inflates the screen and runs
 * onSharedPreferenceChanged once for each tracked key, so summaries show stored values before any
 * edit. onResume and onPause register and unregister that same method as the change listener, so
 * later edits refresh summaries only while the screen is visible. Three checkboxes apply their
 * effect as soon as they are clicked, and one options item shows an information dialog.
 */
package com.alvirix.gnulinuxpro.configuration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.Utils;

/**
 * Settings screen. While visible, it keeps each text and list preference's summary equal to its
 * stored value, except the VNC password's, which stays hidden.
 */
public class Frg_Configuration extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default preferences, fetched in onCreate and used there only for the first pass over the
     * summaries.
     */
    SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Writing the XML defaults before reading means each key has a stored value on first
        // launch, so the summaries below aren't blank; passing false lets the library skip this
        // once it has already been done.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_configuration, false);
        addPreferencesFromResource(R.xml.pref_configuration);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The listener isn't registered until onResume, so each key is pushed through by hand
        // once. A key that isn't an EditText or List preference on this screen falls through both
        // checks unchanged, and the password key is skipped by its own check.
        onSharedPreferenceChanged(sharedPrefs, getString(R.string.vnc_username));
        onSharedPreferenceChanged(sharedPrefs, getString(R.string.vnc_passwd));
        onSharedPreferenceChanged(sharedPrefs, getString(R.string.resolution2test));
        onSharedPreferenceChanged(sharedPrefs, getString(R.string.ssh_port));
        onSharedPreferenceChanged(sharedPrefs, getString(R.string.iso_path));
        onSharedPreferenceChanged(sharedPrefs, getString(R.string.iso_path_mount));
        onSharedPreferenceChanged(sharedPrefs, getString(R.string.languaje));

        // The casts require these three keys to exist in the XML as CheckBoxPreference; a missing
        // key gives null and fails at setOnPreferenceClickListener.
        final CheckBoxPreference lockscreen = (CheckBoxPreference) getPreferenceManager().findPreference("lockScreen");
        final CheckBoxPreference lockwifi = (CheckBoxPreference) getPreferenceManager().findPreference("lockWifi");
        final CheckBoxPreference lockcpu = (CheckBoxPreference) getPreferenceManager().findPreference("lockCPU");

        lockscreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A checkbox toggles its value before the click listener runs, so isChecked
                // already reads the new state. Returning false leaves the click to the
                // preference's default handling.
                if (lockscreen.isChecked()) {
                    // The flag goes on the current activity's window only; nothing here applies
                    // the saved value at start, so the flag follows clicks.
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else{
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return false;
            }
        });

        lockwifi.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (lockwifi.isChecked()){
                    // Utils receives the new checked state as the on/off argument.
                    Utils.keepWiFiOn(getActivity(), true);
                }else{
                    Utils.keepWiFiOn(getActivity(), false);
                }

                return false;
            }
        });

        lockcpu.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (lockcpu.isChecked()) {
                    Utils.keepCpuAwake(getActivity(), true);
                } else {
                    Utils.keepCpuAwake(getActivity(), false);
                }
                return false;
            }
        });


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.config, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * apply_config opens a dialog that can't be cancelled by back or outside taps, so the OK
     * button is the only way out. Returning true consumes the item; other ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){

            case R.id.apply_config:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Information!!!");
                builder.setMessage("Option not avalible yet... working on it.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }

                        });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            default:return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so no change callbacks reach
        // a paused fragment.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // findPreference returns null for a key not on this screen, and null fails both instanceof
        // tests, so such keys are ignored.
        Preference pref = findPreference(key);

        // Editing the VNC password matches the excluded key, so its summary is left as it was;
        // every other text preference shows its raw text.
        if (pref instanceof EditTextPreference && !getString(R.string.vnc_passwd).equals(key)) {
            EditTextPreference etp = (EditTextPreference) pref;
            pref.setSummary(etp.getText());
        }

        if (pref instanceof ListPreference) {
            ListPreference lp = (ListPreference) pref;
            // getEntry gives the label shown to the user for the stored value, not the stored
            // value itself.
            pref.setSummary(lp.getEntry());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background is applied to the list view after it is created, not in onCreate, because
        // the view doesn't exist until then.
        view.setBackgroundResource(R.drawable.background);
    }
}
