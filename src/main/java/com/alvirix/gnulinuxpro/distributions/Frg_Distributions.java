/*
 * Lists ten fixed system images, each showing whether its image file exists under the configured
 * directory and whether it is currently running. onCreateView sets up the RecyclerView and starts
 * a Loaddistributions task. onPreExecute shows a blocking progress dialog, doInBackground builds
 * the list from parallel arrays off the main thread, and onPostExecute hands the list to a
 * DistributionsAdapter and closes the dialog. A swipe refresh clears the list and adapter, then
 * starts a new task in place of loaddistributions.
 */
package com.alvirix.gnulinuxpro.distributions;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class Frg_Distributions extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Read on the background thread for the isoPath key.
     */
    SharedPreferences sharedPrefs;
    /**
     * Each task assigns a fresh list here; onRefresh clears the previous one before starting the
     * next task.
     */
    ArrayList<Distribution> distributions;
    private RecyclerView list;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /** The last load, whose dialog is closed in onDestroy if the screen goes first. */
    private Loaddistributions loaddistributions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_descriptionlist2, container, false);

        setHasOptionsMenu(true);
        // Seeds the XML defaults so isoPath has a stored value before the background task reads
        // it.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_configuration, false);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());

        list = v.findViewById(R.id.request_view);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);

        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        loaddistributions = new Loaddistributions();
        loaddistributions.execute();
        return v;
    }

    public String FileExist(String file){
        File f = new File(file);
        if(f.exists()) {
            return "Yes, found!";
        } else {
            return "No, not found!";
        }
    }

    public String isrunning(String distro){
        // The list's context stays when the screen is left during a load; getActivity() doesn't.
        String runningdistro = Utils.Checkrunningdistro(list.getContext());

        // The argument must be lowercase, since only the running text is lowercased. A match
        // anywhere counts: if the text contains "debian", isrunning("debian") returns "Running".
        if (runningdistro.toLowerCase().contains(distro)){
            return "Running";
        }else{
            return "Not running";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes only the dialog of the most recent task, because onRefresh replaces the field.
        loaddistributions.pdLoading.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes items added by the activity, so this screen shows no options.
        menu.clear();
    }

    /**
     * Keeps the divider from being added twice across refreshes, since each addItemDecoration call
     * stacks another divider.
     */
    private boolean flagDecoration=false;

    @Override
    public void onRefresh() {

        mSwipeRefreshLayout.setRefreshing(true);
        distributions.clear();
        // Detaching the adapter stops the view from drawing the list just cleared while the new
        // task is still running.
        list.setAdapter(null);
        list.setHasFixedSize(true);
        loaddistributions = new Loaddistributions();
        loaddistributions.execute();
        // This runs as soon as execute returns, not when loading ends, so the swipe spinner stops
        // at once and the progress dialog covers the load.
        mSwipeRefreshLayout.setRefreshing(false);
    }

/**
 * Background running code to create list of distribution data
 */

    private class Loaddistributions extends AsyncTask<String, String, String> {
        /**
         * Built when the task is constructed, so a task must be created while the fragment is
         * attached to an activity.
         */
        final ProgressDialog pdLoading = new ProgressDialog(getActivity());
        @Override
        protected String doInBackground(String... params) {

            // A new list is assigned rather than the old one being cleared, so the adapter from an
            // earlier load keeps its own list.
            distributions = new ArrayList<>();

            // imagen, name, description, desktop, running, exist and size are parallel arrays
            // indexed by the same i. Each needs exactly ten entries in the same order.
            int[] imagen = {
                    R.drawable.ubuntu,
                    R.drawable.debian,
                    R.drawable.fedora,
                    R.drawable.raspbian,
                    R.drawable.raspbian,
                    R.drawable.archlinux,
                    R.drawable.fruitywifi,
                    R.drawable.kalilinux,
                    R.drawable.opensuse,
                    R.drawable.raspbian
            };

            String[] name = {"Ubuntu",
                    "Debian",
                    "Fedora",
                    "Raspian",
                    "Pwnpi",
                    "Archlinux",
                    "FruityWifi",
                    "KaliLinux",
                    "OpenSUSE",
                    "RaspberryPwn"
            };

            String[] description = {"linux distribution based on the Debian architecture",
                    "linux distribution based on the Debian architecture",
                    "Unix-like operating system based on the linux kernel and GNU programs",
                    "Debian-based computer operating system for Raspberry Pi",
                    "A Pen-testing Drop Box Distribution For Raspberry Pi",
                    "linux distribution for computers based on x86-64 architectures",
                    "Open source tool to audit wireless network based in raspbian",
                    "Penetration Testing Distribution",
                    "linux-based project and distribution sponsored by SUSE linux GmbH",
                    "Pentesting Release for the Raspberry Pi"
            };

            String[] desktop = {
                    "Desktop: Lxde",
                    "Desktop: Lxde",
                    "Desktop: Lxde",
                    "Desktop: Lxde",
                    "Desktop: Openbox",
                    "Desktop: Lxde",
                    "Desktop: Lxde",
                    "Desktop: Lxde",
                    "Desktop: Xfce",
                    "Desktop: Lxde"
            };

            String[] running = {
                    isrunning("ubuntu14"),
                    isrunning("debian"),
                    isrunning("fedora"),
                    isrunning("raspbian"),
                    isrunning("pwnpi"),
                    isrunning("archlinux"),
                    isrunning("fruitywifi"),
                    isrunning("kalilinux"),
                    isrunning("opensuse"),
                    isrunning("raspberrypwn")
            };

            // "NULL" is used only when the key has no stored value.
            String isoPath = sharedPrefs.getString("isoPath", "NULL");

            String[] exist = {
                    FileExist(isoPath + "/ubuntu-14.04_lxde_armhf.img"),
                    FileExist(isoPath + "/debian-8.0_lxde_armhf.img"),
                    FileExist(isoPath + "/fedora-23_lxde_armhfp.img"),
                    FileExist(isoPath + "/raspbian_lxde_armhf.img"),
                    FileExist(isoPath + "/pwnpi-3.0_openbox_armhf.img"),
                    FileExist(isoPath + "/archlinux-lxde_armhf.img"),
                    FileExist(isoPath + "/fruitywifi_lxde_armhf.img"),
                    FileExist(isoPath + "/kalilinux_lxde_armhf.img"),
                    FileExist(isoPath + "/openSUSE-12.3_xfce_armhfp.img"),
                    FileExist(isoPath + "/raspberrypwn_lxde_armhf.img")
            };

            String[] size = {"1 GB",
                    "900 MB",
                    "2 GB",
                    "2,5 GB",
                    "1 GB",
                    "1,5 GB",
                    "2,5 GB",
                    "2,5 GB",
                    "1 GB",
                    "1,5 GB"
            };

            // The inclusive bound of 9 reads indices 0 to 9, so a parallel array with fewer than
            // ten entries throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i <= 9; i++) {
                Distribution distribution = new Distribution();
                distribution.setImagen(imagen[i]);
                distribution.setName(name[i]);
                distribution.setDescription(description[i]);
                distribution.setDesktop(desktop[i]);
                distribution.setDownloaded(exist[i]);
                distribution.setStatus(running[i]);
                distribution.setSize(size[i]);
                distributions.add(distribution);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();

        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing to show when the screen was left while loading.
            if (getActivity() == null) return;

            DistributionsAdapter adapter = new DistributionsAdapter(getActivity(), distributions);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());

            // The decoration uses the list's context and is added only on the first load that
            // completes.
            if(!flagDecoration) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.custom_divider));
                list.addItemDecoration(dividerItemDecoration);
                flagDecoration=true;
            }
            list.setLayoutManager(llm);
            list.setItemAnimator(new DefaultItemAnimator());
            list.setAdapter(adapter);

            // The dialog is dismissed only after the adapter is attached, so the list is ready
            // when the dialog goes away.
            pdLoading.dismiss();
            adapter.notifyDataSetChanged();
        }
    }

}
