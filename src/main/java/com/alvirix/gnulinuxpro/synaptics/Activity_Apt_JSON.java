/*
 * Shows a searchable list of packages read from a JSON file. On create it copies the aptget.sh
 * asset into the app's files directory. A worker thread then runs that script as root through su
 * and copies listpack.json to tools.json on external storage, also as root. Back on the UI thread,
 * the "tools" array in tools.json is parsed into Activity_Apt_Values items and pushed into the
 * adapter. The list named info is shared: the parser fills it and the search box uses it as the
 * full source for filtering. A floating button scrolls back to the top and hides while the list
 * moves.
 */
package com.alvirix.gnulinuxpro.synaptics;

import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.alvirix.gnulinuxpro.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Apt_JSON extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private Activity_Apt_ReciclerView mAdapter;
    private FloatingActionButton mFloatingActionButton;
    /**
     * Used both as the asset name and as the file name under getFilesDir(); copyassets writes that
     * file and aptlist runs it, so the copy has to happen first.
     */
    private final String Name = "aptget.sh";


    public Activity_Apt_JSON() {

    }

    /**
     * Blocks until the root process ends, which is why onCreate calls it on a worker thread. The
     * script path is single-quoted inside the su -c string so a path with spaces stays one
     * argument.
     */
    public void aptlist() {

        try {
            File script = new File(getFilesDir(), Name);
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "bugtraq start && sh '" + script.getAbsolutePath() + "'"});
            OutputStream stdin = process.getOutputStream();

            // Sends "exit" and closes stdin so a shell that reads from stdin ends instead of
            // waiting for more input.
            stdin.write(("exit \n").getBytes());
            stdin.flush();
            stdin.close();

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));

            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            // Reads stdout in 4096-char chunks until end of stream, where read returns -1 and the
            // loop stops.
            while ((read = stdInput.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            stdInput.close();

            // Stdout is drained before waitFor, so a process with a lot of output cannot stall on
            // a full pipe while this thread waits on it.
            process.waitFor();

            // Stderr is read only when stdout produced nothing at all.
            if (output.toString().length() != 0) {
                String outputString = "output: " + output.toString();
            } else {
                stdInput = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                buffer = new char[4096];
                output = new StringBuffer();
                read = 0;
                while ((read = stdInput.read(buffer)) > 0) {
                    output.append(buffer, 0, read);
                }
                stdInput.close();

                String outputString = output.toString();
            }
            process.destroy();

        } catch (IOException e) {
            // Both failures become unchecked exceptions; on the worker thread they escape run
            // before the list is ever filled.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same su, stdin and read pattern as aptlist, but it runs a single copy; loadJSONFromFile then
     * opens tools.json under the external storage directory.
     */
    public void aptlisttoandroid() {

        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "cp /sdcard/mnt/root/listpack.json /sdcard/tools.json"});
            OutputStream stdin = process.getOutputStream();

            stdin.write(("exit \n").getBytes());
            stdin.flush();
            stdin.close();

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));

            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            while ((read = stdInput.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            stdInput.close();

            process.waitFor();

            if (output.toString().length() != 0) {
                String outputString = "output: " + output.toString();
            } else {
                stdInput = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                buffer = new char[4096];
                output = new StringBuffer();
                read = 0;
                while ((read = stdInput.read(buffer)) > 0) {
                    output.append(buffer, 0, read);
                }
                stdInput.close();

                String outputString = output.toString();
            }
            process.destroy();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * FileOutputStream truncates any earlier copy, so each onCreate rewrites the script from the
     * asset in 1024-byte chunks.
     */
    public void copyassets() throws IOException {
        OutputStream output = new FileOutputStream(new File(getFilesDir(), Name));
        byte[] buffer = new byte[1024];
        int size;
        InputStream input = getAssets().open(Name);
        while ((size = input.read(buffer)) > 0) {
            output.write(buffer, 0, size);
        }
        input.close();
        output.flush();
        output.close();
    }

    /**
     * The View parameter gives it the signature an XML onClick attribute calls; it simply closes
     * the activity.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset. It returns
     * null when the file is missing or unreadable, printing the error rather than throwing.
     */
    public String loadJSONFromFile() {
        String json = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "tools.json");

            FileInputStream fileInputStream = new FileInputStream(file);
            try {

                FileChannel fc = fileInputStream.getChannel();
                // The map covers the file's size at this moment; an empty file decodes to an empty
                // string.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                json = Charset.defaultCharset().decode(bb).toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fileInputStream.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descriptionlist);

        try {
            copyassets();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Final so the runnables can fill it; the same instance also feeds the adapter and the
        // search listener.
        final ArrayList<Activity_Apt_Values> info = new ArrayList<>();
        // The script and the copy run as root off the UI thread, and the list is filled when
        // they end.
        new Thread(new Runnable() {
            public void run() {
                // The three steps run in order on this thread: the script ends before the copy,
                // and the copy ends before the file is read.
                aptlist();
                aptlisttoandroid();
                // Parsing and the adapter update go to the UI thread because updateList notifies
                // the RecyclerView.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Expects {"tools":[{"nombre":...,"descripcion":...},...]}. getString
                            // throws on a missing key, which ends the loop; items added before
                            // that entry stay in the list.
                            JSONObject obj = new JSONObject(loadJSONFromFile());
                            JSONArray m_jArry = obj.getJSONArray("tools");

                            for (int i = 0; i < m_jArry.length(); i++) {
                                JSONObject jo_inside = m_jArry.getJSONObject(i);


                                Activity_Apt_Values item = new Activity_Apt_Values();
                                item.setDescripcion(jo_inside.getString("descripcion"));
                                item.setNombre(jo_inside.getString("nombre"));
                                info.add(item);

                            }
                        } catch (JSONException | NullPointerException e) {
                            // A null list, when the file is missing (nothing running, or the
                            // copy failed), leaves the list empty.
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, so the adapter then gets whatever was
                        // added, possibly nothing.
                        mAdapter.updateList(info);
                    }
                });
            }
        }).start();

        mRecyclerView = findViewById(R.id.request_view);
        // Safe to use from the posted runnable: onCreate is still running on the main thread, so
        // that runnable cannot run before this assignment. The adapter copies info, which is empty
        // here.
        mAdapter = new Activity_Apt_ReciclerView(info, this);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mFloatingActionButton = findViewById(R.id.fab);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                ((LinearLayoutManager) mLayoutManager).getOrientation());

        // Added on top of the default divider from above, so both are drawn.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // The button returns once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFloatingActionButton.show();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so any downward scroll hides the button, and an upward
                // one hides it only while it is shown.
                if (dy > 0 || dy < 0 && mFloatingActionButton.isShown())
                    mFloatingActionButton.hide();

            }
        });
        // Jumps to the first row with zero offset, with no smooth scrolling.
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(0, 0);
            }
        });

        SearchView searchview = findViewById(R.id.search);
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Non-empty text filters against the full info list; clearing the box restores the
                // whole list through a fresh copy.
                if (newText.length() > 0) {
                    mAdapter.filter(newText, info);
                } else {
                    mAdapter.updateList(info);
                }

                // Returning false leaves the SearchView's default handling in place for both
                // events.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.filter(query, info);
                return false;
            }
        });
    }

}
