/*
 * Shows an older distributions screen with four fixed rows in a ListView, fed through a
 * SimpleAdapter. onCreateView first sets each row's status from whether the package at the same
 * index in tools is installed, then turns each row into a key-to-value map. The from and to arrays
 * bind those keys to view ids in the row layout. Tapping any of the four rows opens an Actions
 * dialog with a single Download option.
 */
package com.alvirix.gnulinuxpro.distributions;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alvirix.gnulinuxpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Frg_Distributions_old extends Fragment {

    // Cada elemento son los datos de un ListView item



    String[] names = {
            "Bugtraq BlakcWidow ARM",
            "Raspbian",
            "Pwnpi",
            "Windows mini-XP"
    };

    /**
     * names, descripcion, images and estado are parallel arrays for the four rows, matched by
     * index.
     */
    String[] descripcion = {
            "Top 20 Pentesting tools ",
            "Debian for Raspberry",
            "Hacking lo que sea",
            "Windows mini-XP pentesting"
     };

    int[] images = {
            R.drawable.blackwidow,
            R.drawable.raspbian,
            R.drawable.pwnpi,
            R.drawable.windowsxp
    };

    /**
     * Filled in onCreateView; as an instance field it is overwritten each time the view is
     * recreated.
     */
    String[] estado = {"", "", "", ""};

     /**
      * Matched by index to the rows, so tools[i] decides the status of row i; it must not have
      * more entries than estado.
      */
     String[] tools = {
        "ru.meefik.busybox",
        "com.realvnc.viewer.android",
        "jackpal.androidterm",
        "eu.chainfire.supersu"
    };


    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, and the catch
     * turns that into false. An installed package returns normally and gives true.
     */
    private boolean appInstalledOrNot(String uri) {
            PackageManager pm = getActivity().getPackageManager();
            boolean app_installed = false;

            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            return app_installed;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.frg_distributions, container, false);



            // Looping over tools.length updates one status per package. With four packages, all
            // four rows get a label.
            for (int i = 0; i < tools.length; i++) {
                if (appInstalledOrNot(tools[i]) == true) {
                    estado[i]="Status: running...";
                }else{
                    estado[i]="Status: Not running...";
                }
            }



            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            for (int i = 0; i < 4; i++) {
                Map<String, String> datum = new HashMap<String, String>(2);
                datum.put("txt", names[i]);
                datum.put("cur", estado[i]);
                // The image id is stored as text. SimpleAdapter parses such a string as a resource
                // id when binding it to an ImageView.
                datum.put("flag", Integer.toString(images[i]));
                datum.put("descrip", descripcion[i]);

                data.add(datum);
            }

            // from and to pair by position, so "flag" goes to R.id.flag and "descrip" to
            // R.id.descripcion. Reordering one array without the other moves data into the wrong
            // views.
            String[] from = {"flag", "txt", "cur", "descrip"};
            int[] to = {R.id.flag, R.id.txt, R.id.cur, R.id.descripcion};
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.listview_row_distributions, from, to);
            ListView lv = v.findViewById(R.id.listview);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // All four cases build the same dialog. A position above 3 matches no case, so
                    // the tap does nothing.
                    switch (position){

                        case 0:
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Actions...");
                            builder.setIcon(R.drawable.action);

                            final CharSequence[] opciones = {"Download"};
                            builder.setItems(opciones, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.create().show();
                            break;
                        case 1:
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setTitle("Actions...");
                            builder1.setIcon(R.drawable.action);

                            final CharSequence[] opciones1 = {"Download"};
                            builder1.setItems(opciones1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder1.create().show();

                            break;
                        case 2:

                            AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                            builder2.setTitle("Actions...");
                            builder2.setIcon(R.drawable.action);

                            final CharSequence[] opciones2 = {"Download"};
                            builder2.setItems(opciones2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder2.create().show();
                            break;

                        case 3:
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                            builder3.setTitle("Actions...");
                            builder3.setIcon(R.drawable.action);

                            final CharSequence[] opciones3 = {"Download"};
                            builder3.setItems(opciones3, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder3.create().show();
                            break;
                    }
                }
            });
            return v;
        }
    }
