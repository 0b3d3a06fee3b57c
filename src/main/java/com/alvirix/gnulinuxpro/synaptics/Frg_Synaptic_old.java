/*
 * Fragment that builds the package list itself before showing it. onCreateView reads the "isoPath"
 * and "isoPathMount" preferences and starts AsyncFetch. AsyncFetch runs a bugtraq command on the
 * mount path, copies root/listpack.json from the mount to tools.json under isoPath, and then, on
 * the main thread, parses that file and sets up the list, divider, floating button and search box
 * the same way Frg_Synaptic does. A non-cancelable progress dialog covers the wait. The options
 * menu replaces the frame's content with a Frg_Start carrying one apt-get command in its
 * arguments.
 */
package com.alvirix.gnulinuxpro.synaptics;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.mainsetup.Frg_Start;
import com.alvirix.gnulinuxpro.utils.ShellExecuter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Synaptic_old extends Fragment {

    private RecyclerView mRecyclerView;
    private Activity_Apt_ReciclerView mAdapter;
    /**
     * Filled from preferences in onCreateView, with "" when unset; both are read later by
     * AsyncFetch and loadJSONFromFile.
     */
    String imglocation, mountlocatiom;
    private FloatingActionButton mFloatingActionButton;
    SharedPreferences sharedPrefs;
    /** The last fetch, whose dialog is closed in onDestroy if the screen goes first. */
    private AsyncFetch asyncFetch;

    public String loadJSONFromFile() {
        String json = null;
        try {
            // Built by plain concatenation: isoPath "/sdcard/iso" gives "/sdcard/iso/tools.json",
            // and an empty isoPath gives "/tools.json".
            File file = new File(this.imglocation + "/tools.json");
            FileInputStream fin = new FileInputStream(file);
            try {
                FileChannel fc = fin.getChannel();
                // The file is mapped whole and decoded with the default charset; on a missing or
                // unreadable file the method returns null, as both catches only print.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                json = Charset.defaultCharset().decode(bb).toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.synaptics, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_descriptionlist, container, false);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // The preferences must be read before the task starts, since doInBackground builds its
        // commands from these fields.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
        imglocation = sharedPrefs.getString("isoPath", "");
        mountlocatiom = sharedPrefs.getString("isoPathMount", "");

        // onPostExecute finds its views through the activity rather than rootView, so it depends
        // on this view having been attached by the time the fetch ends.
        asyncFetch = new Frg_Synaptic_old.AsyncFetch();
        asyncFetch.execute();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the screen is destroyed while the fetch is still running.
        asyncFetch.pdLoading.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The super call runs for every item, and again in the default branch.
        super.onOptionsItemSelected(item);

        // Each of the four menu cases replaces R.id.frame with a new Frg_Start whose arguments
        // hold a single entry; only the key and the apt-get command differ between cases.
        switch (item.getItemId()) {
            case R.id.autoremove_packages:

                FragmentManager frgManager1 = getActivity().getFragmentManager();
                Fragment frgStart1 = new Frg_Start();
                Bundle bundle1 = new Bundle();
                bundle1.putString("aptget-autoremove", "apt-get autoremove");
                frgStart1.setArguments(bundle1);
                frgManager1.beginTransaction().replace(R.id.frame, frgStart1).commit();
                return true;

            case R.id.clean_repo:
                FragmentManager frgManager2 = getActivity().getFragmentManager();
                Fragment frgStart2 = new Frg_Start();
                Bundle bundle2 = new Bundle();
                bundle2.putString("aptget-clean", "apt-get clean");
                frgStart2.setArguments(bundle2);
                frgManager2.beginTransaction().replace(R.id.frame, frgStart2).commit();
                return true;

            case R.id.update_repo:
                FragmentManager frgManager3 = getActivity().getFragmentManager();
                Fragment frgStart3 = new Frg_Start();
                Bundle bundle3 = new Bundle();
                bundle3.putString("aptget-update", "apt-get update");
                frgStart3.setArguments(bundle3);
                frgManager3.beginTransaction().replace(R.id.frame, frgStart3).commit();
                return true;

            case R.id.upgrade_packages:
                FragmentManager frgManager4 = getActivity().getFragmentManager();
                Fragment frgStart4 = new Frg_Start();
                Bundle bundle4 = new Bundle();
                bundle4.putString("aptget-upgrade", "apt-get upgrade");
                frgStart4.setArguments(bundle4);
                frgManager4.beginTransaction().replace(R.id.frame, frgStart4).commit();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Drops one trailing slash only: "/sdcard/mnt/" becomes "/sdcard/mnt", "/a//" becomes "/a/",
     * and "" stays "". When the string ends with "/", lastIndexOf returns length-1, so the
     * substring cuts exactly that character.
     */
    String removeLastSlash(String string) {
        if (string.endsWith("/")) return string.substring(0, string.lastIndexOf("/"));
        else return string;
    }

    private class AsyncFetch extends AsyncTask<String, String, String> {
        /**
         * Created when the task is constructed, so getActivity() must be non-null then, which
         * holds when onCreateView creates it.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity());
        @Override
        protected String doInBackground(String... params) {
            // Both shell commands ignore their results and the method returns null. With mount
            // "/sdcard/mnt/" and iso "/sdcard/iso", the copy becomes "cp
            // /sdcard/mnt/root/listpack.json /sdcard/iso/tools.json", which is the path
            // loadJSONFromFile reads.
            String ImageJsonPack = "bugtraq listpackages "+removeLastSlash(mountlocatiom);
            ShellExecuter.Executer(ImageJsonPack);
            String ImageCopy = "cp "+removeLastSlash(mountlocatiom)+"/root/listpack.json "+removeLastSlash(imglocation)+"/tools.json";
            ShellExecuter.Executer(ImageCopy);
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading...It can take a while...");
            // Not cancelable, so the user cannot dismiss it while the shell commands run.
            pdLoading.setCancelable(false);
            pdLoading.show();
        }
        @Override
        protected void onPostExecute(String result) {
            // Nothing to show when the screen was left while fetching.
            if (getActivity() == null) return;
            final ArrayList<Activity_Apt_Values> info = new ArrayList<>();
            try {
                // Reads the file the copy in doInBackground produced.
                JSONObject obj = new JSONObject(loadJSONFromFile());
                JSONArray m_jArry = obj.getJSONArray("tools");
                for (int i = 0; i < m_jArry.length(); i++) {
                    JSONObject jo_inside = m_jArry.getJSONObject(i);
                    Activity_Apt_Values tool = new Activity_Apt_Values();
                    tool.setDescripcion(jo_inside.getString("descripcion"));
                    tool.setNombre(jo_inside.getString("nombre"));
                    info.add(tool);
                }
            } catch (JSONException | NullPointerException e) {
                // A null list, when the file is missing (nothing running, or the copy failed),
                // leaves the list empty.
                e.printStackTrace();
            }
            // Views are looked up through the activity because the task holds no reference to
            // rootView.
            mRecyclerView = getActivity().findViewById(R.id.request_view);
            mAdapter = new Activity_Apt_ReciclerView(info, getActivity());
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);
            // The dialog closes once the adapter is set, before the rest of the screen's listeners
            // are attached.
            pdLoading.dismiss();

            mFloatingActionButton = getActivity().findViewById(R.id.fab);
            final DividerItemDecoration decoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
            decoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
            mRecyclerView.addItemDecoration(decoration);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The button reappears each time scrolling stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) mFloatingActionButton.show();
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // && binds tighter than ||: any downward move hides the button, an upward move
                    // hides it only when shown.
                    if (dy > 0 || dy < 0 && mFloatingActionButton.isShown()) mFloatingActionButton.hide();
                }
            });

            mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Jumps straight to the first item.
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                }
            });

            final SearchView searchView = getActivity().findViewById(R.id.search);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Filters from the full list, so each query starts from every item.
                    mAdapter.filter(query, info);
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    // An empty query restores the full list.
                    if (query.length() > 0) mAdapter.filter(query, info);
                    else mAdapter.updateList(info);
                    return false;
                }
            });
        }
    }
}
