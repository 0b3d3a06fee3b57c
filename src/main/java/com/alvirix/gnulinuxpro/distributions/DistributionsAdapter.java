/*
 * Shows a list of Distribution records as cards, lets the user mark one downloaded distribution as
 * selected, and offers actions on each card to fetch an image archive or open the image folder.
 * The selected row position is stored in the "MyPref" preferences under key "so", and
 * onBindViewHolder reads it back, so the tick survives rebinding and restarts. Tapping a card
 * opens an action dialog, and its Download branch opens a second dialog for that name, which
 * starts a DownloadFile task into the folder stored under "isoPath" in the default preferences.
 * When the download ends, DownloadFile reads the adapter fields isochoosed and withzip, and starts
 * an UnZip task into the same folder only when withzip is "si". Both tasks show a horizontal
 * progress dialog held in an adapter field, and refresh the list when they finish.
 */
package com.alvirix.gnulinuxpro.distributions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvirix.gnulinuxpro.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Adapter whose inner tasks share its fields. sharedPrefs, isochoosed and withzip are written by
 * the dialog handlers and read later by DownloadFile, so a download must be started through those
 * handlers.
 */
public class DistributionsAdapter extends RecyclerView.Adapter<DistributionsAdapter.ViewHolder> {
    /**
     * Adapter's own copy of the rows. Positions in this list are the positions stored under "so"
     * and compared with mCheckedPostion.
     */
    ArrayList<Distribution> distributions;
    private final Context mContext;
    /**
     * Position of the ticked row, or -1 when no row is ticked. At most one row is ticked, because
     * every bind compares its position against this single value.
     */
    private  int mCheckedPostion = -1;
    /**
     * Default preferences, assigned each time an action is picked in the card dialog.
     * DownloadFile.onPostExecute reads "isoPath" from it, so it is set before any download can
     * finish.
     */
    SharedPreferences sharedPrefs;
    /**
     * Download progress dialog, created in DownloadFile.onPreExecute, then updated and dismissed
     * by the same task.
     */
    ProgressDialog mProgressDialog;
    /**
     * Unzip progress dialog, owned by UnZip in the same way that mProgressDialog is owned by
     * DownloadFile.
     */
    ProgressDialog mProgressDialogUnzip;
    /**
     * File name of the archive last chosen for download. It is the dialog message, and
     * onPostExecute joins it to the folder to find the file it unzips.
     */
    String isochoosed = null;
    /**
     * "no" or "si", set next to each download. The unzip step runs only for "si", and the
     * external-download option leaves this value unchanged.
     */
    String withzip = null;
    /**
     * The "MyPref" preferences, set in onCreateViewHolder. RecyclerView creates a holder before it
     * binds one, so this field is set before onBindViewHolder reads it.
     */
    SharedPreferences distro;

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * change the rows shown here.
     */
    public DistributionsAdapter(Context context, List<Distribution> distrib) {
        distributions = new ArrayList<Distribution>(distrib);
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // One card per element of the copied list.
        return distributions.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Fills the card's image and text views from the row's Distribution before the selection
        // state is applied.
        holder.bindData(distributions.get(position));

        // Holders are reused across rows, so the tick is reset from mCheckedPostion on every bind.
        // Without this, a recycled card could keep the tick of the row it showed before.
        holder.checkbox.setChecked(mCheckedPostion == position);
        // "so" holds the position of the selected distribution
        String savedPosition = distro.getString("so", null);
        // When no "so" value exists, the tick set above stays as it is. For example, a stored "3"
        // ticks the card at position 3 and makes 3 the current selection, which is how a selection
        // saved in an earlier session comes back.
        if (savedPosition != null) {
            if (savedPosition.equals(String.valueOf(position))) {
                holder.checkbox.setChecked(true);
                mCheckedPostion = position;
            }
        }

        // The tick toggles the selection. Tapping the selected row clears it, and tapping another
        // row selects it only if that distribution was found on disk.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this card was bound, and it is compared with
                // the current selection to tell a deselect from a new select.
                if (position == mCheckedPostion){
                    holder.checkbox.setChecked(false);
                    mCheckedPostion = -1;
                    // The same "MyPref" file that distro was opened on, so the bind code sees the
                    // change.
                    SharedPreferences.Editor editor = view.getContext().getSharedPreferences("MyPref", view.getContext().MODE_PRIVATE).edit();
                    // Putting null for a key in a SharedPreferences editor removes that key, so
                    // the next bind finds no saved selection.
                    editor.putString("so", null);
                    editor.apply();
                    // Rebinds every card, so the card that was ticked is re-evaluated at the
                    // comparison above and unticked.
                    notifyDataSetChanged();

                }else{
                    // Only rows whose download text contains "Yes, found!" can be selected. Any
                    // other text, such as a "not found" message, goes to the toast branch.
                    if(distributions.get(holder.getAdapterPosition()).getDownloaded().contains("Yes, found!")){
                        mCheckedPostion = position;
                        SharedPreferences.Editor editor = view.getContext().getSharedPreferences("MyPref", view.getContext().MODE_PRIVATE).edit();
                        // Stores the position as text. Selecting row 2 writes "so" = "2", which
                        // the bind code compares with String.valueOf(position).
                        editor.putString("so", String.valueOf(mCheckedPostion));
                        editor.apply();
                        // A full rebind clears the tick on the previously selected card and sets
                        // it on this one.
                        notifyDataSetChanged();


                    }else{
                        // The user is told why the selection was refused.
                        Toast.makeText(view.getContext(), "Distribution Not Found or Downloaded please check the configuration or download the distribution first" ,  Toast.LENGTH_LONG).show();
                        // A CheckBox toggles its own state before the click listener runs, so the
                        // tick has to be removed again by hand here.
                        holder.checkbox.setChecked(false);
                    }

                }
            }
        });

        // Tapping anywhere on the card opens the action list for that row.
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("Actions...");
                builder.setIcon(R.drawable.action);
                // The order of these labels must match the switch below: index 0 is Download and
                // index 1 is Open Folder.
                String[] options = {
                        "Download",
                        "Open Folder"
                };
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Assigned here rather than in the constructor, and
                        // DownloadFile.onPostExecute depends on it being set.
                        sharedPrefs =PreferenceManager.getDefaultSharedPreferences(view.getContext());
                        // The image folder is read fresh on each action. It is "" when unset, and
                        // removeLastSlash leaves "" unchanged.
                        final String imglocation = sharedPrefs.getString("isoPath", "");
                        // which is the index of the tapped label in options.
                        switch (which) {
                            case 0:
                                        // The download submenu is chosen by the row's display
                                        // name. A name that matches no case shows no dialog, and
                                        // the outer break follows.
                                        switch (distributions.get(holder.getAdapterPosition()).getName()){
                                            case "Ubuntu":
                                                // Each name case builds a three-option dialog that
                                                // differs only in icon, archive URL and file name.
                                                AlertDialog.Builder builder2 = new AlertDialog.Builder(view.getContext());
                                                builder2.setTitle("Actions...");
                                                builder2.setIcon(R.drawable.ubuntu);
                                                String[] options2 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                // Option 0 only downloads, option 1 downloads and
                                                // then unzips, and option 2 opens the URL in another
                                                // app.
                                                builder2.setItems(options2, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // The argument order (URL, file name, target folder)
                                                                // matches params[0], params[1] and params[2] in
                                                                // doInBackground. The folder has its trailing slash
                                                                // removed because doInBackground adds "/" itself.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/ubuntu-14.04_lxde_armhf.img.zip", "ubuntu-14.04_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                // These assignments run right after execute().
                                                                // onPostExecute runs later on the main thread, after
                                                                // them, so it reads this value.
                                                                withzip = "no";
                                                                isochoosed = "ubuntu-14.04_lxde_armhf.img.zip";
                                                                break;
                                                            case 1:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/ubuntu-14.04_lxde_armhf.img.zip", "ubuntu-14.04_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                // "si" is the only value that makes onPostExecute
                                                                // start an UnZip task.
                                                                withzip = "si";
                                                                isochoosed = "ubuntu-14.04_lxde_armhf.img.zip";
                                                                break;
                                                            case 2:
                                                                // Hands the URL to whatever app handles ACTION_VIEW
                                                                // for it. The adapter shows no progress and does not
                                                                // refresh for this option.
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/ubuntu-14.04_lxde_armhf.img.zip"));
                                                                // Launched from mContext rather than the dialog's
                                                                // view context, so the caller's Context has to be
                                                                // able to start activities.
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert2 = builder2.create();
                                                alert2.show();
                                                break;
                                            // Same three-option pattern as the first name case,
                                            // with this name's icon and archive.
                                            case "Debian":
                                                AlertDialog.Builder builder3 = new AlertDialog.Builder(view.getContext());
                                                builder3.setTitle("Actions...");
                                                builder3.setIcon(R.drawable.debian);
                                                String[] options3 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder3.setItems(options3, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // Only download: withzip "no" keeps onPostExecute
                                                                // from unzipping.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/debian-8.0_lxde_armhf.img.zip", "debian-8.0_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "debian-8.0_lxde_armhf.img.zip";
                                                                break;
                                                            case 1:
                                                                // Download, then unzip this archive into the same
                                                                // folder.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/debian-8.0_lxde_armhf.img.zip", "debian-8.0_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "debian-8.0_lxde_armhf.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/debian-8.0_lxde_armhf.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert3 = builder3.create();
                                                alert3.show();
                                                break;
                                            // Same three-option pattern, with this name's icon and
                                            // archive.
                                            case "Fedora":
                                                AlertDialog.Builder builder4 = new AlertDialog.Builder(view.getContext());
                                                builder4.setTitle("Actions...");
                                                builder4.setIcon(R.drawable.fedora);
                                                String[] options4 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder4.setItems(options4, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/fedora-23_lxde_armhfp.img.zip", "fedora-23_lxde_armhfp.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "fedora-23_lxde_armhfp.img.zip";
                                                                break;
                                                            case 1:
                                                                // withzip is set to "si" below, so the finished
                                                                // download is unzipped.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/fedora-23_lxde_armhfp.img.zip", "fedora-23_lxde_armhfp.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "fedora-23_lxde_armhfp.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/fedora-23_lxde_armhfp.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert4 = builder4.create();
                                                alert4.show();
                                                break;
                                            // Same pattern; the case label must equal the row's
                                            // name exactly, because string switches compare with
                                            // equals.
                                            case "Raspian":
                                                AlertDialog.Builder builder5 = new AlertDialog.Builder(view.getContext());
                                                builder5.setTitle("Actions...");
                                                builder5.setIcon(R.drawable.raspbian);
                                                String[] options5 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder5.setItems(options5, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // Only download, no unzip.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/raspbian_lxde_armhf.img.zip", "raspbian_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "raspbian_lxde_armhf.img.zip";
                                                                break;
                                                            case 1:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/raspbian_lxde_armhf.img.zip", "raspbian_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "raspbian_lxde_armhf.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/raspbian_lxde_armhf.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert5 = builder5.create();
                                                alert5.show();
                                                break;
                                            // Same pattern, with the raspbian drawable as icon.
                                            case "Pwnpi":
                                                AlertDialog.Builder builder6 = new AlertDialog.Builder(view.getContext());
                                                builder6.setTitle("Actions...");
                                                builder6.setIcon(R.drawable.raspbian);
                                                String[] options6 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder6.setItems(options6, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // Only download, no unzip.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/pwnpi-3.0_openbox_armhf.img.zip", "pwnpi-3.0_openbox_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "pwnpi-3.0_openbox_armhf.img.zip";
                                                                break;
                                                            case 1:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/pwnpi-3.0_openbox_armhf.img.zip", "pwnpi-3.0_openbox_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "pwnpi-3.0_openbox_armhf.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/pwnpi-3.0_openbox_armhf.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert6 = builder6.create();
                                                alert6.show();
                                                break;
                                            // Same three-option pattern, with this name's icon and
                                            // archive.
                                            case "Archlinux":
                                                AlertDialog.Builder builder7 = new AlertDialog.Builder(view.getContext());
                                                builder7.setTitle("Actions...");
                                                builder7.setIcon(R.drawable.archlinux);
                                                String[] options7 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder7.setItems(options7, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // Only download, no unzip.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/archlinux-lxde_armhf.img.zip", "archlinux-lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "archlinux-lxde_armhf.img.zip";
                                                                break;
                                                            case 1:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/archlinux-lxde_armhf.img.zip", "archlinux-lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "archlinux-lxde_armhf.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/archlinux-lxde_armhf.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert7 = builder7.create();
                                                alert7.show();
                                                break;
                                            // Same three-option pattern, with this name's icon and
                                            // archive.
                                            case "FruityWifi":
                                                AlertDialog.Builder builder8 = new AlertDialog.Builder(view.getContext());
                                                builder8.setTitle("Actions...");
                                                builder8.setIcon(R.drawable.fruitywifi);
                                                String[] options8 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder8.setItems(options8, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // Only download, no unzip.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/fruitywifi_lxde_armhf.img.zip", "fruitywifi_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "fruitywifi_lxde_armhf.img.zip";
                                                                break;
                                                            case 1:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/fruitywifi_lxde_armhf.img.zip", "fruitywifi_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "fruitywifi_lxde_armhf.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/fruitywifi_lxde_armhf.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert8 = builder8.create();
                                                alert8.show();
                                                break;
                                            // Same three-option pattern, with this name's icon and
                                            // archive.
                                            case "KaliLinux":
                                                AlertDialog.Builder builder9 = new AlertDialog.Builder(view.getContext());
                                                builder9.setTitle("Actions...");
                                                builder9.setIcon(R.drawable.kalilinux);
                                                String[] options9 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder9.setItems(options9, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // Only download, no unzip.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/kalilinux_lxde_armhf.img.zip", "kalilinux_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "kalilinux_lxde_armhf.img.zip";
                                                                break;
                                                            case 1:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/kalilinux_lxde_armhf.img.zip", "kalilinux_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "kalilinux_lxde_armhf.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/kalilinux_lxde_armhf.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert9 = builder9.create();
                                                alert9.show();
                                                break;
                                            // Same three-option pattern, with this name's icon and
                                            // archive.
                                            case "OpenSUSE":
                                                AlertDialog.Builder builder10 = new AlertDialog.Builder(view.getContext());
                                                builder10.setTitle("Actions...");
                                                builder10.setIcon(R.drawable.opensuse);
                                                String[] options10 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder10.setItems(options10, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // Only download, no unzip.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/openSUSE-12.3_xfce_armhfp.img.zip", "openSUSE-12.3_xfce_armhfp.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "openSUSE-12.3_xfce_armhfp.img.zip";
                                                                break;
                                                            case 1:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/openSUSE-12.3_xfce_armhfp.img.zip", "openSUSE-12.3_xfce_armhfp.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "openSUSE-12.3_xfce_armhfp.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/openSUSE-12.3_xfce_armhfp.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert10 = builder10.create();
                                                alert10.show();
                                                break;
                                            // Same pattern, again with the raspbian drawable.
                                            case "RaspberryPwn":
                                                AlertDialog.Builder builder11 = new AlertDialog.Builder(view.getContext());
                                                builder11.setTitle("Actions...");
                                                builder11.setIcon(R.drawable.raspbian);
                                                String[] options11 = {
                                                        "Only Download",
                                                        "Download and Unzip",
                                                        "External Download"
                                                };
                                                builder11.setItems(options11, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // Only download, no unzip.
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/raspberrypwn_lxde_armhf.img.zip", "raspberrypwn_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "no";
                                                                isochoosed = "raspberrypwn_lxde_armhf.img.zip";
                                                                break;
                                                            case 1:
                                                                new DownloadFile().execute("http://distros.example:6500/gnulinux/distributions/raspberrypwn_lxde_armhf.img.zip", "raspberrypwn_lxde_armhf.img.zip", removeLastSlash(imglocation));
                                                                withzip = "si";
                                                                isochoosed = "raspberrypwn_lxde_armhf.img.zip";
                                                                break;
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("http://distros.example:6500/gnulinux/distributions/raspberrypwn_lxde_armhf.img.zip"));
                                                                mContext.startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                });

                                                AlertDialog alert11 = builder11.create();
                                                alert11.show();
                                                break;
                                        }
                                // Ends the outer Download case, so Open Folder does not also run.
                                break;
                            case 1:
                                // Open Folder turns the stored path, without its trailing slash,
                                // into a Uri.
                                final Uri uri = Uri.parse(removeLastSlash(imglocation));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // "resource/folder" is the MIME type that file-manager apps
                                // register for folder views. Whether any app answers depends on
                                // what is installed.
                                intent.setDataAndType(uri, "resource/folder");

                                // resolveActivityInfo returns null when no installed activity
                                // accepts this intent. Checking first avoids the
                                // ActivityNotFoundException that startActivity would throw.
                                if (intent.resolveActivityInfo(mContext.getPackageManager(), 0) != null)
                                {
                                    mContext.startActivity(intent);
                                }
                                else {
                                    // With no matching app, the user is asked to install a file
                                    // manager instead.
                                    Toast.makeText(mContext, "Install the app: Es File explorer" ,  Toast.LENGTH_LONG).show();
                                }
                        }
                    }
                });

                // The dialog is built and shown again on every tap. Nothing is cached between
                // taps.
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_distros, parent, false);
        // Opens "MyPref" in private mode for the saved-selection lookup in onBindViewHolder. It is
        // reassigned for each new holder, and always to the same file.
        distro = view.getContext().getSharedPreferences("MyPref", view.getContext().MODE_PRIVATE);
        return new ViewHolder(view);
    }

    /**
     * Holds the card's child views, looked up once per card instead of on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagen;
        private TextView description;
        private TextView name;
        private TextView downloaded;
        private TextView size;
        private CheckBox checkbox;
        private TextView desktop;
        private TextView status;
        /**
         * The card's root view, public so onBindViewHolder can attach the tap listener for the
         * action dialog.
         */
        public View v;

        /**
         * Ids must exist in cardview_distros; a missing id gives null here and a crash at the
         * first bind.
         */
        public ViewHolder(View v) {
            super(v);
            this.v = v;
            imagen = v.findViewById(R.id.image);
            description = v.findViewById(R.id.ONEs);
            name = v.findViewById(R.id.textONEs);
            downloaded = v.findViewById(R.id.downloaded);
            size = v.findViewById(R.id.size);
            checkbox = v.findViewById(R.id.checkbox);
            desktop = v.findViewById(R.id.desktop);
            status = v.findViewById(R.id.status);
        }

        /**
         * Sets every child view from one Distribution, colouring the download and status values
         * according to their text.
         */
        public void bindData(Distribution distribution) {
            imagen.setImageResource(distribution.getImagen());
            description.setText(distribution.getDescription());
            name.setText(distribution.getName());
            // Reused to build the HTML for both coloured lines.
            String colorNF = "";
            // Any download text containing "not found" gets the first colour, and every other text
            // gets the second. For example, "Yes, found!" is shown in the second colour.
            if (distribution.getDownloaded().contains("not found")){
                colorNF = "Downloaded: <font color='#EE0000'>" + distribution.getDownloaded() + "</font>";
                // Html.fromHtml turns the font tag into a coloured span, so only the value after
                // the "Downloaded: " label is coloured.
                downloaded.setText(Html.fromHtml(colorNF));
            }else{
                colorNF = "Downloaded: <font color='#50CD6C'>" + distribution.getDownloaded() + "</font>";
                downloaded.setText(Html.fromHtml(colorNF));
            }
            size.setText(distribution.getSize());
            desktop.setText(distribution.getDesktop());
            // Same rule for status: text containing "Not running" gets the first colour, anything
            // else the second.
            if (distribution.getStatus().contains("Not running")){
                colorNF = "Status: <font color='#EE0000'>" + distribution.getStatus() + "</font>";
                status.setText(Html.fromHtml(colorNF));
            }else{
                colorNF = "Status: <font color='#50CD6C'>" + distribution.getStatus() + "</font>";
                status.setText(Html.fromHtml(colorNF));
            }
        }

    }

    /**
     * Downloads params[0] to params[2] + "/" + params[1] off the main thread. It returns null on
     * success, or the exception text on failure.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // File name and folder come from the execute() call in the dialog handlers.
            String fileName = params[1];
            String folder = params[2];
            try {
                // A malformed URL throws here and is reported through the catch as the returned
                // text.
                URL url = new URL(params[0]);
                // This connection is used only to read the content length. The body is read from
                // url.openStream() below.
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        102400);
                // Output stream to write file
                OutputStream output = new FileOutputStream(folder + "/" + fileName);

                // The file is copied in 1024-byte chunks. The 102400 buffer above only reduces how
                // often the network is read.
                byte data[] = new byte[1024];

                // total is a long, so total * 100 cannot overflow. As an int it would overflow
                // once total passed about 21 million bytes.
                long total = 0;
                int count;

                // Cancel on the dialog stops the download here.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    // Example: with fileLength 2,000,000, after 500,000 bytes the progress is
                    // 500000 * 100 / 2000000 = 25.
                    total += count;
                    // publishing the progress, when the length is known....

                    if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));

                    // Each chunk is written right after it is read, so the file on disk grows as
                    // the download proceeds.
                    output.write(data, 0, count);

                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Every failure (bad URL, network, file creation, write) ends here, with the
                // exception text as the result.
                e.printStackTrace();
                return e.toString();
            }
            // Null means success to onPostExecute. After cancel(true), AsyncTask calls onCancelled
            // instead of onPostExecute, so a cancelled download never reaches the unzip step.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // progress[0] is the 0 to 100 percentage computed in the loop, matching setMax(100).
            mProgressDialog.setProgress(progress[0]);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Rebinds the cards so their views are refreshed after the download ends.
            notifyDataSetChanged();
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            mProgressDialog.dismiss();
            // s is the failure, or null when the file was saved.
            if (s != null) {
                // Shows the exception text from doInBackground and skips the unzip step.
                Toast.makeText(mContext, "Download failed: " + s, Toast.LENGTH_LONG).show();
                return;
            }
            // Re-reads the folder from the same key used when the download started. Unless
            // "isoPath" changed in between, this is the folder the file was saved to.
            String savedPath = sharedPrefs.getString("isoPath", "");
            // Unzips only when the user chose "Download and Unzip". For example, isoPath
            // "/data/imgs/" and isochoosed "x.zip" give the archive "/data/imgs/x.zip", which is
            // extracted into "/data/imgs".
            if ( !withzip.equals("no")) {
                if (withzip.equals("si")) {
                    new UnZip(removeLastSlash(savedPath) + "/" + isochoosed, removeLastSlash(savedPath)).execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground, so the dialog exists
            // before any progress update arrives.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle("Downloading...Please wait");
            mProgressDialog.setMessage(isochoosed);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The maximum of 100 matches the percentages sent by publishProgress.
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancel dismisses the dialog and calls cancel(true), which interrupts the worker and
            // makes the isCancelled() check in the loop stop reading.
            mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                   cancel(true);
                }
            });
            mProgressDialog.show();
        }

    }
    /**
     * Drops one trailing "/": "a/b/" becomes "a/b", while "a/b//" becomes "a/b/". "" and paths
     * without a trailing slash are returned unchanged.
     */
    String removeLastSlash(String string){
        if(string.endsWith("/")) {
            // When the string ends with "/", lastIndexOf finds that final character, so the
            // substring removes exactly one character.
            return string.substring(0, string.lastIndexOf("/"));
        }else{
            return string;
        }
    }

    /**
     * Extracts the zip at _zipFile into _location off the main thread, skipping entries whose
     * paths resolve outside _location. It returns null on success and -1 on failure.
     */
    private class UnZip extends AsyncTask<Void, Integer, Integer> {

        /**
         * Full path of the archive to read.
         */
        private String _zipFile;
        /**
         * Folder, without a trailing slash, that receives the entries.
         */
        private String _location;

        /**
         * Not read anywhere in this class.
         */
        private int per = 0;

        public UnZip(String zipFile, String location) {
            _zipFile = zipFile;
            _location = location;

            // Creates the target folder, on the calling thread, when it is not already a
            // directory.
            _dirChecker("");
        }

        /**
         * Builds the path by plain concatenation of _location and dir. mkdirs also creates any
         * missing parent folders.
         */
        private void _dirChecker(String dir) {
            File f = new File(_location + dir);

            if(!f.isDirectory()) {
                f.mkdirs();
            }
        }

        /**
         * Compares canonical paths, so ".." parts and symbolic links are resolved first. For
         * example, with _location "/data/imgs", "../x" resolves to "/data/x" and is rejected,
         * while "a/b.img" is accepted.
         */
        private boolean _isInsideLocation(String name) throws IOException {
            String base = new File(_location + "/").getCanonicalPath();
            String target = new File(_location + "/" + name).getCanonicalPath();
            // The separator is appended so a sibling such as "/data/imgs2" does not pass as inside
            // "/data/imgs".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Any exception while reading or writing stops the whole extraction and returns -1.
            try  {
                FileInputStream fin = new FileInputStream(_zipFile);
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    // Entries that would land outside the folder are skipped, and the loop moves
                    // on to the next entry.
                    if(!_isInsideLocation(ze.getName())) {
                        continue;
                    }
                    // A directory entry only creates its folder. File entries are written under
                    // _location + "/" + name.
                    if(ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        FileOutputStream fout = new FileOutputStream(_location + "/" + ze.getName());
                        BufferedOutputStream bufout = new BufferedOutputStream(fout);
                        byte[] buffer = new byte[1024];
                        int read = 0;
                        long total = 0;
                        // read returns -1 at the end of the current entry, not the end of the
                        // archive, so each file gets only its own bytes.
                        while ((read = zin.read(buffer)) != -1) {

                            total += read;
                            // Progress is per entry and restarts at 0 for each file. For example,
                            // with an entry size of 4096, after 1024 bytes it is 1024 * 100 / 4096
                            // = 25.
                            publishProgress((int) (total * 100 / ze.getSize()));
                            bufout.write(buffer, 0, read);
                        }

                        // Ends the current entry before the next getNextEntry call, then closes
                        // this file's streams.
                        zin.closeEntry();
                        bufout.close();
                        fout.close();

                    }

                }

                // Reached only when every entry was processed without an exception.
                zin.close();

            }catch(Exception e) {
                e.printStackTrace();
                return -1;
            }
            // Null tells onPostExecute that extraction finished.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Rebinds the cards once extraction ends.
            notifyDataSetChanged();
            // The dialog closes whether extraction succeeded or failed.
            mProgressDialogUnzip.dismiss();
            // -1 when the zip could not be read or written out.
            if (result != null) {
                // Names the archive path that could not be extracted.
                Toast.makeText(mContext, "Unzip failed: " + _zipFile, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before doInBackground starts, so progress updates always
            // find the dialog.
            mProgressDialogUnzip = new ProgressDialog(mContext);
            mProgressDialogUnzip.setTitle("Unzipping...Please wait.");
            mProgressDialogUnzip.setMessage(isochoosed);
            // A maximum of 100 matches the per-entry percentages from doInBackground.
            mProgressDialogUnzip.setMax(100);
            mProgressDialogUnzip.setIndeterminate(false);
            mProgressDialogUnzip.setCanceledOnTouchOutside(false);
            mProgressDialogUnzip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancel here only dismisses the dialog.
            mProgressDialogUnzip.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mProgressDialogUnzip.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // values[0] is the current entry's percentage.
            mProgressDialogUnzip.setProgress(values[0]);
        }
    }

}
