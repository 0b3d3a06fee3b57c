/*
 * Binds Services rows into item_row views and turns each checkbox click into a start or stop of
 * the service at that position, then rewrites the row's status text. Position 0 is VNC and
 * position 1 is SSH, matching the order the fragment builds. Tapping the row itself launches
 * another app by package name and shows a warning dialog if that fails. The context used by every
 * action and dialog is captured from the parent view in onCreateViewHolder, so it is only set once
 * a view holder has been created.
 */
package com.alvirix.gnulinuxpro.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.Utils;

import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder> {
    private List<Services> services;
    /**
     * Null until the first onCreateViewHolder call; the click handlers and dialogs all read it.
     */
    private Context context;

    public ServicesAdapter(List<Services> services) {
        this.services = services;
    }

    /**
     * Returns the same list the adapter holds, so selected flags written by checkbox clicks are
     * visible to the caller.
     */
    public List<Services> getServices() {
        return services;
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Captured as final for the listeners below; the listeners are replaced on every bind, so
        // a recycled holder acts on the row it was last bound to.
        final Services service = services.get(i);
        viewHolder.imagen.setImageResource(service.getImagen());
        viewHolder.tvName.setText(service.getName());
        viewHolder.tvStatus.setText(service.getStatus());
        viewHolder.chkSelected.setChecked(service.isSelected());
        // The tag carries the bound row so the click handler can reach its Services object from
        // the clicked view alone.
        viewHolder.chkSelected.setTag(services.get(i));
        viewHolder.chkSelected.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time from the holder rather than from the
                // bind-time index i.
                int adapterPos = viewHolder.getAdapterPosition();
                CheckBox cb = (CheckBox) v;
                Services checkedService = (Services) cb.getTag();
                checkedService.setSelected(cb.isChecked());
                // When the tag and the list entry are the same row, both writes land on one
                // object; the flag now equals the box's new state.
                services.get(adapterPos).setSelected(cb.isChecked());
                // Any position other than 0 or 1 only records the flag and starts or stops
                // nothing.
                switch (adapterPos){
                        case 0:
                            // The flag was just copied from the box, so a freshly ticked box
                            // starts VNC and a freshly cleared one stops it.
                            if(service.isSelected()) {
                                // Clicks already run on the main thread; posting to the main
                                // looper queues the start and text update after the current click
                                // handling, still on the UI thread.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.startVNC(context);
                                        String ipAddress =  Utils.getIpAddress(context);
                                        // Only the view's text changes; the Services object's
                                        // status is not updated, so a rebind shows the status the
                                        // fragment stored.
                                        viewHolder.tvStatus.setText("Vnc is running\nHostname: localhost, Port: 5901\nHostanme: "+ipAddress+", Port: 5901");
                                    }
                                });
                            }else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.stopVNC(context);
                                        viewHolder.tvStatus.setText("Vnc is not running");
                                    }
                                });
                            }
                            break;

                        case 1:
                            // Same pattern as the VNC case, using port 22 and the SSH start and
                            // stop calls.
                            if(service.isSelected()) {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.startSSH(context);
                                        String ipAddress =  Utils.getIpAddress(context);
                                        viewHolder.tvStatus.setText("SSH is running\nHostname: localhost, Port: 22\nHostanme: "+ipAddress+", Port: 22");
                                    }
                                });
                            }else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.stoptSSH(context);
                                        viewHolder.tvStatus.setText("SSH is not running");
                                    }
                                });
                            }
                            break;
                        }
            }

        });

        // A tap anywhere on the row, outside the checkbox, tries to open a client app for that
        // service.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (service.getName() == "VNC Server") {
                    try {
                        PackageManager manager = context.getPackageManager();
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed, so addFlags then throws NullPointerException and the catch
                        // shows the warning dialog instead.
                        Intent viewer = manager.getLaunchIntentForPackage("com.realvnc.viewer.android");
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the context is
                        // not an Activity.
                        viewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(viewer);
                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Warning!!!");
                        builder.setMessage("Package not found. Please install it from google play")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else if (service.getName() == "SSH server") {
                    try {
                        PackageManager manager = context.getPackageManager();
                        // Same launch-or-warn flow as the VNC branch, with a different package
                        // name.
                        Intent terminal = manager.getLaunchIntentForPackage("org.connectbot");
                        terminal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(terminal);
                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Warning!!!");
                        builder.setMessage("Package not found. Please install it from google play")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }

        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_row, null);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // Each new holder overwrites the field with its parent's context; the listeners read the
        // field when they fire.
        context = viewGroup.getContext();
        return viewHolder;
    }

    /**
     * Looks up the four views from item_row once by id so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvStatus;
        public ImageView imagen;
        public CheckBox chkSelected;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imagen = itemLayoutView.findViewById(R.id.flag);
            tvName = itemLayoutView.findViewById(R.id.empName);
            tvStatus = itemLayoutView.findViewById(R.id.empNum);
            chkSelected = itemLayoutView.findViewById(R.id.checkBox);
        }
    }

}
