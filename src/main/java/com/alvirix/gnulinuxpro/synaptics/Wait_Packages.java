/*
 * Waiting screen that produces tools.json and then opens Frg_Synaptic. onCreate shows a progress
 * dialog and starts ListPackagesTask. In the background the task copies the aptget.sh asset into
 * internal storage, runs it after "bugtraq start" through ShellExecuter, and copies the resulting
 * listpack.json to /sdcard/tools.json. onPostExecute then starts Frg_Synaptic and closes the
 * dialog.
 */
package com.alvirix.gnulinuxpro.synaptics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.ShellExecuter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Wait_Packages extends Activity {

    private final String Name = "aptget.sh";
    private ProgressDialog pd = null;
    private Object data = null;

    /**
     * Rewrites the asset's copy under getFilesDir() on every call, in 1024-byte chunks, until read
     * returns 0 or -1.
     */
    public void copyassets() throws IOException {
        AssetManager assetManager = getAssets();
        OutputStream myOutput = new FileOutputStream(new File(getFilesDir(), Name));
        byte[] buffer = new byte[1024];
        int length;
        InputStream myInput = assetManager.open(Name);
        while ((length = myInput.read(buffer)) > 0) myOutput.write(buffer, 0, length);

        //Close the streams
        myInput.close();
        myOutput.flush();
        myOutput.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress);

        // Indeterminate and not cancelable, so it stays up until onPostExecute dismisses it.
        pd = ProgressDialog.show(this, "Working..", "Getting packages...", true, false);
        new ListPackagesTask().execute();
    }

    private class ListPackagesTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            try {
                // A failed copy is only printed; the script command still runs, using whatever
                // file is already there.
                copyassets();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The quotes keep the script path one shell word, and && runs the script only if
            // "bugtraq start" succeeds.
            String listPackages = "bugtraq start && sh '" + new File(getFilesDir(), Name).getAbsolutePath() + "'";
            ShellExecuter.Executer(listPackages);
            String CopyJson = "cp /sdcard/mnt/root/listpack.json /sdcard/tools.json" ;
            ShellExecuter.Executer(CopyJson);
            return 0;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always 0 and is only stored. Frg_Synaptic is started while this
            // activity is left open.
            data = result;
            if (pd != null) {
                Intent intent = new Intent(getApplication(), Frg_Synaptic.class);
                startActivity(intent);
                pd.dismiss();
            }
        }
    }
}
