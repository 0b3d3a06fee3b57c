/*
 * Builds a two-row status list, one row for a VNC server and one for an SSH server, each time the
 * fragment's view is created. For each service it asks Utils for a status string and treats a
 * trimmed "1" as running. A running service gets a text with localhost and the device IP address
 * plus its port (5901 for VNC, 22 for SSH) and a ticked box. Any other value gets a "not running"
 * text and an empty box. The rows are wrapped in Services objects and handed to ServicesAdapter,
 * which handles the checkbox toggles and row taps.
 */
package com.alvirix.gnulinuxpro.services;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

import java.util.ArrayList;
import java.util.List;

public class Frg_StatusServices3 extends Fragment {

    private RecyclerView reclist;
    private RecyclerView.Adapter mAdapter;
    private List<Services> services;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu drops any items already inflated into it, so this fragment shows no
        // options; the framework only calls this because setHasOptionsMenu(true) is set in
        // onCreateView.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_descriptionlistservices, container, false);
        setHasOptionsMenu(true);


        services = new ArrayList<>();
        int i;

        String vncconn;
        Boolean checkBox1;
        // The status is trimmed before comparing, so surrounding whitespace such as a trailing
        // newline still counts as "1"; any other value, including an empty string, is shown as
        // stopped.
        if (Utils.vncStatus(getActivity()).trim().equals("1")) {
            vncconn = "Vnc is running";
            String ipAddress =  Utils.getIpAddress(getActivity());
            vncconn=vncconn +"\nHostname: localhost, Port: 5901\nHostanme: "+ipAddress+", Port: 5901";
            checkBox1=true;
        } else {
            vncconn = "Vnc is not running";
            checkBox1=false;
        }
        String sshconn;
        Boolean checkBox2;
        if (Utils.sshStatus(getActivity()).trim().equals("1")) {
            sshconn = "SSH is running";
            String ipAddress =  Utils.getIpAddress(getActivity());
            sshconn=sshconn +"\nHostname: localhost, Port: 22\nHostanme: "+ipAddress+", Port: 22";
            checkBox2=true;
        } else {
            sshconn = "SSH is not running";
            checkBox2=false;
        }

        // These four arrays are parallel: index 0 is VNC and index 1 is SSH. ServicesAdapter
        // switches on the row position with the same order (case 0 starts or stops VNC), so
        // reordering here changes which service a checkbox controls.
        int[] icons = {R.drawable.vncviewer, R.drawable.ssh};
        String[] names = {"VNC Server", "SSH server"};
        String[] statuses = {vncconn,sshconn};
        Boolean[] checkBox = {checkBox1,checkBox2};


        // The bound of 2 matches the array lengths; adding a service means growing all four arrays
        // and the adapter's switch together.
        for (i = 0; i < 2; i++) {
            Services item = new Services(icons[i], names[i], statuses[i], checkBox[i]);
            services.add(item);
        }
        reclist = rootView.findViewById(R.id.request_view);
        reclist.setHasFixedSize(true);
        reclist.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                getActivity(),
                DividerItemDecoration.VERTICAL
        );
        reclist.addItemDecoration(mDividerItemDecoration);

        // This manager replaces the one set above, and its orientation is what the custom divider
        // below uses.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        reclist.setLayoutManager(llm);
        reclist.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new ServicesAdapter(services);
        reclist.setAdapter(mAdapter);


        // The default divider added earlier stays attached, so both decorations are drawn between
        // rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(reclist.getContext(),
                llm.getOrientation());

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
        reclist.addItemDecoration(dividerItemDecoration);

        return rootView;
    }




}
