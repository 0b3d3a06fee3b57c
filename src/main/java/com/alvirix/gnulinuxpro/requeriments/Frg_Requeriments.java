/*
 * Lists five companion apps with whether each is installed, and lets the user start one from a
 * dialog. Five parallel arrays, indexed 0 to 4, describe the apps; installed status is looked up
 * once per view creation through the package manager. Each index becomes one row map handed to a
 * SimpleAdapter. A row click picks a switch case by position, which opens an "Actions..." dialog
 * whose single "Launch" item resolves and starts that app's launch intent, falling back to a
 * warning dialog on any failure. The options menu is emptied for this screen.
 */
package com.alvirix.gnulinuxpro.requeriments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alvirix.gnulinuxpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Frg_Requeriments extends Fragment {

    /**
     * Gives true only when getPackageInfo finds a package with the given name; for an unknown name
     * it throws NameNotFoundException, which becomes false. The returned info is thrown away, so
     * the GET_ACTIVITIES flag has no effect on the answer.
     */
    private boolean appInstalledOrNot(String uri) {
        // Needs the fragment attached, since getActivity() is null otherwise; it is called only
        // from onCreateView below.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes all items already added by the activity or other fragments, so this screen shows
        // an empty options menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        final View view = inflater.inflate(R.layout.frg_requeriments, container, false);

        // Without this, onCreateOptionsMenu above would not be called and the menu would keep its
        // items.
        setHasOptionsMenu(true);


        // Array to be use to populate the list view
        String[] text = new String[5];
        // Every array holds five slots, one per app; slot i in each array describes the same app,
        // and that index is also the row position used by the click handler.
        String[] description = new String[5];
        String[] needed = new String[5];
        int[] icons = new int[5];
        String[] status = new String[5];
        String[] applist = new String[5];

        description[0] = "Busybox linux/unix binarys needed";
        description[1] = "VNC for access to Desktop Environment";
        description[2] = "Terminal to access into chroot";
        description[3] = "SuperSU for granting root permissions";
        description[4] = "Connection via SSH";

        needed[0] = "Mandatory: Yes";
        needed[1] = "Mandatory: Optional, use your favorite";
        needed[2] = "Mandatory: Yes";
        needed[3] = "Mandatory: Yes";
        needed[4] = "Mandatory: Optional, use your favorite";

        // These are drawable resource ids; they are turned into strings when the rows are built.
        icons[0] = R.drawable.droidbugbusybox;
        icons[1] = R.drawable.vncviewer;
        icons[2] = R.drawable.terminalemulator;
        icons[3] = R.drawable.supersu;
        icons[4] = R.drawable.connectbot;

        // Placeholders only; the loop below overwrites every slot.
        status[0] = "";
        status[1] = "";
        status[2] = "";
        status[3] = "";
        status[4] = "";

        // This order must match text, description, needed and icons. Each switch case repeats its
        // package name as a literal, so reordering here means updating the cases too.
        applist[0] = "com.alvirix.droidbugbsyboxfree";
        applist[1] = "com.realvnc.viewer.android";
        applist[2] = "jackpal.androidterm";
        applist[3] = "eu.chainfire.supersu";
        applist[4] = "org.connectbot";


        // Status is read once each time the view is built, so installing or removing an app while
        // the screen is open changes nothing until the view is recreated. If only SuperSU is
        // present, status[3] reads "Status: Installed" and the other four read "Status: Not
        // installed".
        for (int i = 0; i < applist.length; i++) {
            if (appInstalledOrNot(applist[i]))
                status[i] = "Status: Installed";
            else
                status[i] = "Status: Not installed";

        }

        // These names become each row's title, bound to R.id.txt.
        text[0] = "Droidbug BusyBox Advance";
        text[1] = "VNC Viewer";
        text[2] = "Terminal Emulator";
        text[3] = "SuperSU";
        text[4] = "ConnectBot";


        // Create each row in the list
        List listData = new ArrayList();
        // Builds one map per app index with the keys named in "from" below, in index order, so row
        // i shows app i.
        for (int i = 0; i < 5; i++) {
            HashMap element = new HashMap();
            element.put("txt", text[i]);

            element.put("needed", needed[i]);
            element.put("cur", status[i]);
            // For the image resource, pass it as a string
            element.put("flag", String.valueOf(icons[i]));
            element.put("descrip", description[i]);

            listData.add(element);
        }

        // Tell the list view which view to display the list items in
        int[] to = new int[]{R.id.flag, R.id.needed, R.id.txt, R.id.cur, R.id.descripcion};
        // from and to pair up by position: "flag" goes to R.id.flag, "needed" to R.id.needed,
        // "txt" to R.id.txt, "cur" to R.id.cur and "descrip" to R.id.descripcion. Both arrays must
        // keep the same order and length.
        String[] from = new String[]{"flag", "needed", "txt", "cur", "descrip"};
        // SimpleAdapter sets string values as text; for an ImageView, a string that parses as an
        // int is used as a resource id, which is why the icon was stored with String.valueOf.
        SimpleAdapter simpleAdpt = new SimpleAdapter(getActivity(), listData,
                R.layout.listview_row_requeriments, from, to);
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(simpleAdpt);

        // pos is the row index, the same index used for the arrays, so case n handles the app in
        // applist[n].
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int pos, long id) {
                // Every case builds the same "Actions..." dialog with one item, "Launch" (which ==
                // 0); the cases differ only in the package name they start.
                switch (pos) {
                    case 0:
                        AlertDialog.Builder actions = new AlertDialog.Builder(getActivity());
                        actions.setTitle("Actions...");
                        actions.setIcon(R.drawable.action);
                        CharSequence[] items = {"Launch"};
                        actions.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    try {
                                        String packageName = "com.alvirix.droidbugbsyboxfree";
                                        // getLaunchIntentForPackage returns null when the package
                                        // is not installed or has no launcher entry; addFlags on
                                        // that null then throws, and the catch below shows the
                                        // warning, as it does for any other failure to start.
                                        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                        // NEW_TASK starts the other app in its own task instead of
                                        // on this app's back stack.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getActivity().startActivity(i);
                                    } catch (Exception e) {
                                        // Not cancelable, so the back key or an outside touch
                                        // won't close it; only "Ok" does, whose empty listener
                                        // relies on dialog buttons closing the dialog by default.
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                        builder1.setTitle("Warning!!!");
                                        builder1.setMessage("Package not found. Please install it from google play")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                            }
                                                        }
                                                );
                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    }
                                }
                            }
                        });
                        // Only shows the dialog; the row click returns right away, and the launch
                        // happens later in the item listener.
                        AlertDialog alert = actions.create();
                        alert.show();

                        break;
                    // Same flow as case 0, for the VNC viewer row.
                    case 1:
                        AlertDialog.Builder actions1 = new AlertDialog.Builder(getActivity());
                        actions1.setTitle("Actions...");
                        actions1.setIcon(R.drawable.action);
                        CharSequence[] items1 = {"Launch"};
                        actions1.setItems(items1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    try {
                                        // Must equal applist[1], or the launched app and the row's
                                        // install status would refer to different packages.
                                        String packageName = "com.realvnc.viewer.android";
                                        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getActivity().startActivity(i);
                                    } catch (Exception e) {
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                        builder1.setTitle("Warning!!!");
                                        builder1.setMessage("Package not found. Please install it from google play")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                            }
                                                        }
                                                );
                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    }
                                }
                            }
                        });
                        AlertDialog alert1 = actions1.create();
                        alert1.show();

                        break;
                    // Same flow, for the terminal emulator row.
                    case 2:
                        AlertDialog.Builder actions2 = new AlertDialog.Builder(getActivity());
                        actions2.setTitle("Actions...");
                        actions2.setIcon(R.drawable.action);
                        CharSequence[] items2 = {"Launch"};
                        actions2.setItems(items2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    try {
                                        // Must equal applist[2].
                                        String packageName = "jackpal.androidterm";
                                        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getActivity().startActivity(i);
                                    } catch (Exception e) {
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                        builder1.setTitle("Warning!!!");
                                        builder1.setMessage("Package not found. Please install it from google play")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                            }
                                                        }
                                                );
                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    }
                                }
                            }
                        });
                        AlertDialog alert2 = actions2.create();
                        alert2.show();

                        break;
                    // Same flow, for the SuperSU row.
                    case 3:
                        AlertDialog.Builder actions3 = new AlertDialog.Builder(getActivity());
                        actions3.setTitle("Actions...");
                        actions3.setIcon(R.drawable.action);
                        CharSequence[] items3 = {"Launch"};
                        actions3.setItems(items3, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    try {
                                        // Must equal applist[3].
                                        String packageName = "eu.chainfire.supersu";
                                        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getActivity().startActivity(i);
                                    } catch (Exception e) {
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                        builder1.setTitle("Warning!!!");
                                        builder1.setMessage("Package not found. Please install it from google play")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                            }
                                                        }
                                                );
                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    }
                                }
                            }
                        });
                        AlertDialog alert3 = actions3.create();
                        alert3.show();

                        break;
                    // Same flow, for the ConnectBot row.
                    case 4:
                        AlertDialog.Builder actions4 = new AlertDialog.Builder(getActivity());
                        actions4.setTitle("Actions...");
                        actions4.setIcon(R.drawable.action);
                        CharSequence[] items4 = {"Launch"};
                        actions4.setItems(items4, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    try {
                                        // Must equal applist[4].
                                        String packageName = "org.connectbot";
                                        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getActivity().startActivity(i);
                                    } catch (Exception e) {
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                        builder1.setTitle("Warning!!!");
                                        builder1.setMessage("Package not found. Please install it from google play")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                            }
                                                        }
                                                );
                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    }
                                }
                            }
                        });
                        AlertDialog alert4 = actions4.create();
                        alert4.show();
                        // Any other position matches no case and does nothing; the list only has
                        // rows 0 to 4.
                        break;
                }
            }
        });

        // The view goes back with its adapter and click listener already attached, and the install
        // status already filled in.
        return view;
    }
}
