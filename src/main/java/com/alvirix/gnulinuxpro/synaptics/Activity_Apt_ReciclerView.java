/*
 * Adapter for the package list that Activity_Apt_JSON shows. Each card_synaptics row shows a name
 * and a description, and tapping it opens a dialog with install and remove options. Either choice
 * replaces the content of R.id.frame with a Frg_Start fragment whose arguments carry the package
 * name under "aptget-install" or "aptget-remove". The adapter keeps its own list, which updateList
 * replaces with a copy and filter rebuilds from the caller's full list.
 */
package com.alvirix.gnulinuxpro.synaptics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.mainsetup.Frg_Start;

import java.util.ArrayList;

public class Activity_Apt_ReciclerView extends RecyclerView.Adapter<Activity_Apt_ReciclerView.ViewHolder> {
    private ArrayList<Activity_Apt_Values> info;
    /**
     * The context passed at construction; the dialog code casts it to Activity for the fragment
     * manager, so it must be one.
     */
    Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nombre;
        TextView descripcion;
        ImageView imagen;
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            nombre = v.findViewById(R.id.nombre);
            descripcion = v.findViewById(R.id.descripcion);
            imagen = v.findViewById(R.id.image);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener is replaced on each bind, so a recycled row acts on its current item.
        final Activity_Apt_Values data = info.get(position);
        holder.nombre.setText(data.getNombre());
        holder.descripcion.setText(data.getDescripcion());
        final View v =holder.view;
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(data.getNombre()+" Actions...");
                builder.setIcon(R.drawable.action);
                // The option index passed to the click handler is 0 for install and 1 for remove,
                // matching the switch cases.
                CharSequence options[] = new CharSequence[] {"Install Package", "Remove Package"};

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                InputMethodManager inputManager = (InputMethodManager) v.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Toggles the soft keyboard before the fragment is swapped in.
                                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                final FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                                Fragment fragment = new Frg_Start();
                                Bundle bundle = new Bundle();
                                // Only the bundle key differs between the two cases; it is what
                                // tells install apart from remove.
                                bundle.putString("aptget-install", data.getNombre());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.frame, fragment).commit();
                                break;

                            case 1:
                                InputMethodManager inputManager1 = (InputMethodManager) v.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager1.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                final FragmentManager fragmentManager1 = ((Activity)context).getFragmentManager();
                                Fragment fragment1 = new Frg_Start();
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("aptget-remove", data.getNombre());
                                fragment1.setArguments(bundle1);
                                fragmentManager1.beginTransaction().replace(R.id.frame, fragment1).commit();
                                break;
                        }

                    }
                });
                builder.create().show();

            }
        });
    }
    public Activity_Apt_ReciclerView(ArrayList<Activity_Apt_Values> data, Context context) {
        // Copies the caller's list, so later changes to it only show after updateList or filter.
        info=new ArrayList<>(data);
        this.context=context;
    }
    /**
     * Rebuilds the shown list from every item in dataList whose lower-cased name contains the
     * lower-cased query; for example "VIM" matches "neovim". An empty query shows the caller's
     * list itself rather than a copy.
     */
    public void filter(String query,ArrayList<Activity_Apt_Values> dataList) {
        info.clear();
        if(query.isEmpty()){
            info=dataList;
        }else {
            query = query.toLowerCase();
            for (int i = 0; i < dataList.size(); i++) {
                final String text = dataList.get(i).getNombre().toLowerCase();
                if (text.contains(query)) {
                    info.add(dataList.get(i));
                }
            }
        }
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }
    public void updateList(ArrayList<Activity_Apt_Values> newlist){
        // A copy, so the activity's list and the shown list stay separate objects.
        info= new ArrayList<>(newlist);
        notifyDataSetChanged();
    }

    @Override
    public Activity_Apt_ReciclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_synaptics, parent, false);
        // A VM policy built with no detections is installed for the whole process each time a row
        // view is created.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }
    @Override
    public int getItemCount() {
        return info.size();
    }
}
