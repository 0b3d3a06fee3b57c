/*
 * Shows a searchable list of tools read from a tools.json file at the root of external storage.
 * onCreate loads the file as text, parses its "tools" array into Activity_Apt_Values items, and
 * hands the full list to an Activity_Apt_ReciclerView adapter. The search box and the floating
 * button act on that same list and layout manager through listeners. The floating button hides
 * while the list moves and scrolls back to the top when tapped. Back opens MainActivity instead of
 * returning to the previous screen.
 */
package com.alvirix.gnulinuxpro.synaptics;

import android.content.Intent;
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

import com.alvirix.gnulinuxpro.MainActivity;
import com.alvirix.gnulinuxpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Synaptic extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private Activity_Apt_ReciclerView mAdapter;
    private FloatingActionButton mFloatingActionButton;

    /**
     * Takes a View so it fits a click handler's signature; the view is ignored and the activity
     * just closes.
     */
    public void finish(View v) {
        finish();
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset. Returns null
     * when the file is missing or cannot be read, because both catch blocks only print the error
     * and json keeps its initial null.
     */
    public String loadJSONFromFile() {
        String json = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "tools.json");
            FileInputStream fin = new FileInputStream(file);
            // The inner try makes sure the stream is closed even when mapping or decoding fails.
            try {
                FileChannel fc = fin.getChannel();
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
    public void onBackPressed() {
        // Starts MainActivity and then finishes, so back always lands on the main screen, whatever
        // opened this one.
        Intent intent = new Intent(getApplication(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descriptionlist);

        // Holds every parsed item and is never filtered itself; the search listeners filter from
        // it, so the full list can be restored later.
        final ArrayList<Activity_Apt_Values> info = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(loadJSONFromFile());
            // A missing "tools" key or a missing field in an entry throws JSONException, which
            // keeps only the entries added before the failing one.
            JSONArray m_jArry = obj.getJSONArray("tools");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                Activity_Apt_Values tool = new Activity_Apt_Values();
                tool.setDescripcion(jo_inside.getString("descripcion"));
                tool.setNombre(jo_inside.getString("nombre"));
                info.add(tool);
            }
        } catch (JSONException | NullPointerException e) {
            // A null list, when the file is missing (nothing running, or the copy failed), leaves
            // the list empty.
            e.printStackTrace();
        }
        mRecyclerView = findViewById(R.id.request_view);
        mAdapter = new Activity_Apt_ReciclerView(info, this);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mFloatingActionButton = findViewById(R.id.fab);

        // A second divider with the custom drawable, added on top of the plain vertical divider
        // added above.
        final DividerItemDecoration decoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_divider));
        mRecyclerView.addItemDecoration(decoration);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back each time scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) mFloatingActionButton.show();
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so any downward move (dy=5) hides the button, an
                // upward move (dy=-5) hides it only if shown, and dy=0 does nothing.
                if (dy > 0 || dy < 0 && mFloatingActionButton.isShown()) mFloatingActionButton.hide();
            }
        });

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to item 0 with no offset, without animating.
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        });

        final SearchView searchView = findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filters from the full list, not the shown one, so a new query never depends on
                // the previous result. Returning false leaves the SearchView's default handling in
                // place.
                mAdapter.filter(query, info);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query puts the whole list back through updateList instead of filtering.
                if (query.length() > 0) mAdapter.filter(query, info);
                else mAdapter.updateList(info);
                return false;
            }
        });
    }
}
