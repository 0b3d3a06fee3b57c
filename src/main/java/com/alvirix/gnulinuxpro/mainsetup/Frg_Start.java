/*
 * Runs a root shell command named bugtraq and shows its output. onCreateView reads the image,
 * mount path, viewer credentials and switches from shared preferences into fields and wires the
 * start and stop buttons. When fragment arguments name a package or user action, it launches that
 * task at once. Each task runs su -c with shellQuote-wrapped arguments, reads the process output
 * line by line in the background and appends it to one TextView, skipping lines already held in
 * the shared duplilines set until some task reads done. The output text is saved in onDestroy and
 * restored on the next onCreateView.
 */
package com.alvirix.gnulinuxpro.mainsetup;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.NotificationBar;
import com.alvirix.gnulinuxpro.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The fields below are filled by onCreateView and read later by the click listeners, the menu
 * handler and the tasks, so none of those can run before the view is created. Settings changed
 * elsewhere take effect only when onCreateView runs again.
 */
public class Frg_Start extends Fragment {

    Button startButton, stopButton;
    /**
     * The single view that every task's onProgressUpdate appends to. onDestroy saves its text and
     * onCreateView puts it back, so it must be bound before either of them touches it.
     */
    TextView ouput;
    SharedPreferences sharedPrefs;
    /**
     * Preferences file MyPref, whose key so selects the image file name, label and icon in
     * onCreateView.
     */
    SharedPreferences distro;
    /**
     * Preferences file PreferencesOuput, whose key output holds the output text between one view
     * lifetime and the next.
     */
    SharedPreferences saveoutput;

    /**
     * Image file name for the selected code, or null when the code is not one of 0 to 9. Both
     * buttons refuse to run while it is null.
     */
    String isochoosed;
    /**
     * Size text handed to AutoStartVNC. It keeps its earlier value (null on a fresh instance) when
     * resolutiontest matches none of the codes 1 to 11.
     */
    String resolution;
    String resolutiontest;
    String distroname;
    Integer distroicon;
    /**
     * Viewer user name. It is passed to CreateNewUser and AutoStartVNC and echoed in the start
     * summary.
     */
    String user;
    /**
     * Mount path as stored, possibly with a trailing slash. Every task receives it through
     * removeLastSlash.
     */
    String mountlocation;

    /**
     * These switches are read once per onCreateView. timestampstatus picks the line format in each
     * onProgressUpdate, notifications gates the status-bar messages on both buttons, and the two
     * autostart values decide what Start chains after it ends.
     */
    Boolean timestampstatus;
    Boolean notifications;
    Boolean autostartvnc;
    Boolean autostartssh;

    ScrollView scrollView;

    /**
     * Lines already appended, shared by all tasks: a line shown by one task is hidden in every
     * other task until a stopTask clears the set. It is synchronized because stopTask clears it on
     * a background thread while onProgressUpdate reads and adds on the main thread.
     */
    private Set<String> duplilines = Collections.synchronizedSet(new HashSet<String>());//Lineas dobles

    /**
     * Each field holds the last task of its kind.
     */
    private Start start = null;
    /**
     * A new task object is made for each run, since an AsyncTask instance can be executed only
     * once. Starting again replaces the reference, and the earlier task keeps running on its own.
     */
    private Stop stop = null;
    private InstallPackage installPackage = null;
    private RemovePackage removePackage = null;
    private UpdateRepo updateRepo = null;
    private UpgradePackages upgradePackages = null;
    private CleanRepo cleanRepo = null;
    private AutoremovePackage autoremovePackage = null;
    private CreateNewUser createnewuser = null;
    /**
     * Assigned only from Start.onPostExecute, after the start process has finished.
     */
    private AutoStartVNC autoStartVnc = null;
    private AutoStartSSH autoStartSsh = null;

    /**
     * This is invoked because onCreateView calls setHasOptionsMenu(true). The clear item in this
     * menu is handled by onOptionsItemSelected.
     */
    @Override
    public  void  onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Loads every setting into fields before wiring the buttons, so the listeners use the values
     * from this creation. Argument-driven tasks are launched here, before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_start, container, false);
        setHasOptionsMenu(true);
        String text;

        startButton = view.findViewById(R.id.start);
        stopButton = view.findViewById(R.id.stop);
        ouput = view.findViewById(R.id.outputView);
        ouput.setMovementMethod(new ScrollingMovementMethod());
        scrollView = view.findViewById(R.id.scrollView);
        // Posting defers the scroll until after layout with the restored text, so fullScroll
        // reaches the real bottom. Calling it directly here would run before the view has been
        // measured.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        saveoutput= view.getContext().getSharedPreferences("PreferencesOuput", Context.MODE_PRIVATE);

        // Without a saved entry, the view keeps the text set in the layout.
        if (saveoutput.contains("output")) {
            text = saveoutput.getString("output", "");
            ouput.setText(text);
        }

        //Obtenemos valores de preferences
        PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_configuration, false);
        // The defaults from pref_configuration are written just above, with readAgain false, so
        // only when they have never been written. The empty and false fallbacks below therefore
        // apply only to keys that XML does not define.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        distro = view.getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // imglocation and password stay local, and the start listener and the CreateNewUser call
        // capture the values from this creation.
        String imglocation = sharedPrefs.getString("isoPath", "");/*Directorio de Imagen*/
        mountlocation = sharedPrefs.getString("isoPathMount", "");/*Montar Imagen*/
        user = sharedPrefs.getString("userNameV", "");/*Crendenciales visor*/
        // The password is not kept in a field. CreateNewUser is the only task that receives it,
        // and the start summary prints stars instead.
        String password = sharedPrefs.getString("passWordV", "");/*Crendenciales visor*/
        timestampstatus = sharedPrefs.getBoolean("timeStamp", false);
        notifications = sharedPrefs.getBoolean("showNotification", false);
        autostartvnc = sharedPrefs.getBoolean("vncStartup", false);
        autostartssh = sharedPrefs.getBoolean("sshStartup", false);

        //Resolution
        resolutiontest = sharedPrefs.getString("resoLutionTest2", "");
        // Maps the stored code to a size; for example, "7" gives 1280x720. Codes are compared as
        // exact text, so "07" or an empty value matches nothing.
        if (resolutiontest.equals("1")) {
            resolution= "480x320";
        } else if (resolutiontest.equals("2")) {
            resolution= "800x480";
        }else if (resolutiontest.equals("3")) {
            resolution= "854x480";
        }else if (resolutiontest.equals("4")) {
            resolution= "960x540";
        }else if (resolutiontest.equals("5")) {
            resolution= "1024x600";
        }else if (resolutiontest.equals("6")) {
            resolution= "1024x768";
        }else if (resolutiontest.equals("7")) {
            resolution= "1280x720";
        }else if (resolutiontest.equals("8")) {
            resolution= "1280x800";
        }else if (resolutiontest.equals("9")) {
            resolution= "1920x1080";
        }else if (resolutiontest.equals("10")) {
            resolution= "1920x1200";
        }else if (resolutiontest.equals("11")) {
            resolution= "2560x1440";
        }
        /**
         *  Distribuciones *.img
         */
        String distroCode = distro.getString("so", "");

        // The code from MyPref sets file name, label and icon together. For example, "1" selects
        // the second file name below, and codes 4 and 9 share one drawable.
        if (distroCode.equals("0")){
            isochoosed = "ubuntu-14.04_lxde_armhf.img";
            distroname = "Ubuntu";
            distroicon = R.drawable.ubuntu;
        }else if (distroCode.equals("1")){
            isochoosed = "debian-8.0_lxde_armhf.img";
            distroname = "Debian";
            distroicon = R.drawable.debian;
        }else if (distroCode.equals("2")){
            isochoosed = "fedora-23_lxde_armhfp.img";
            distroname = "Fedora";
            distroicon = R.drawable.fedora;
        }else if (distroCode.equals("3")){
            isochoosed = "raspbian_lxde_armhf.img";
            distroname = "Raspbian";
            distroicon = R.drawable.raspbian;
        }else if (distroCode.equals("4")){
            isochoosed = "pwnpi-3.0_openbox_armhf.img";
            distroname = "Pwnpi";
            distroicon = R.drawable.pwnpi;
        }else if (distroCode.equals("5")){
            isochoosed = "archlinux-lxde_armhf.img";
            distroname = "Archlinux";
            distroicon = R.drawable.archlinux;
        }else if (distroCode.equals("6")){
            isochoosed = "fruitywifi_lxde_armhf.img";
            distroname = "FruityWifi";
            distroicon = R.drawable.fruitywifi;
        }else if (distroCode.equals("7")){
            isochoosed = "kalilinux_lxde_armhf.img";
            distroname = "KaliLinux";
            distroicon = R.drawable.kalilinux;
        }else if (distroCode.equals("8")){
            isochoosed = "openSUSE-12.3_xfce_armhfp.img";
            distroname = "OpenSUSE";
            distroicon = R.drawable.opensuse;
        }else if (distroCode.equals("9")){
            isochoosed = "raspberrypwn_lxde_armhf.img";
            distroname = "Raspberrypwn";
            distroicon = R.drawable.pwnpi;
        } else {
            // An unknown or missing code leaves isochoosed null. Both buttons then show the
            // warning dialog instead of launching anything.
            isochoosed = null;
            distroname = null;
            distroicon = R.drawable.ic_launcher;
        }

        // Only the first key found, in the order tested here, starts a task. It starts each time
        // the view is created while these arguments are present, and always with the mount path
        // stripped of one trailing slash.
        if (getArguments() != null) {
            if (getArguments().containsKey("aptget-install")){
                String packageinstall = getArguments().getString("aptget-install");
                installPackage = new InstallPackage();
                // The package name is passed first and the mount path second; InstallPackage swaps
                // them on its command line.
                installPackage.execute(packageinstall, removeLastSlash(mountlocation));
            }else if (getArguments().containsKey("aptget-remove")){
                String packageremove = getArguments().getString("aptget-remove");
                removePackage = new RemovePackage();
                removePackage.execute(packageremove, removeLastSlash(mountlocation));
            }else if (getArguments().containsKey("aptget-update")){
                updateRepo= new UpdateRepo();
                updateRepo.execute(removeLastSlash(mountlocation));
            } else if (getArguments().containsKey("aptget-upgrade")){
                upgradePackages = new UpgradePackages();
                upgradePackages.execute(removeLastSlash(mountlocation));
            }else if (getArguments().containsKey("aptget-clean")){
                cleanRepo = new CleanRepo();
                cleanRepo.execute(removeLastSlash(mountlocation));
            }else if (getArguments().containsKey("aptget-autoremove")){
                autoremovePackage = new AutoremovePackage();
                autoremovePackage.execute(removeLastSlash(mountlocation));
            }else if (getArguments().containsKey("create-newuser")){
                createnewuser = new CreateNewUser();
                // The order here is mount path, user, password; CreateNewUser reorders them as
                // user, password, mount for the command.
                createnewuser.execute(removeLastSlash(mountlocation), user, password);
            }
        }

        // Prints a summary of the current settings, then launches Start with the image folder,
        // file name and mount path.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isochoosed == null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Warning!!!");
                    builder.setMessage("Distribution not choosed, please choose one." )
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                // The button only closes the dialog. setCancelable(false) keeps
                                // the back key from closing it, so the user must press Ok.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    ouput.append("\n");
                    ouput.append("[+] Distribution: "+imglocation+"/"+isochoosed + "\n");
                    ouput.append("[+] Mount Path: " + mountlocation+ "\n");
                    ouput.append("[+] User: "+ user + "\n");
                    // The password is shown as a fixed run of stars, so its length is not
                    // revealed.
                    ouput.append("[+] Password: "+ "*******" + "\n");
                    ouput.append("[+] Autostart VNC: "+ autostartvnc + "\n");
                    ouput.append("[+] Autostart SSH: "+ autostartssh + "\n");
                    ouput.append("\n");

                    start = new Start();
                    // Trailing slashes are cut before Start joins folder and file. For example,
                    // folder /sdcard/img/ and file a.img give the argument /sdcard/img/a.img
                    // rather than /sdcard/img//a.img.
                    start.execute(removeLastSlash(imglocation), isochoosed, removeLastSlash(mountlocation));

                    // The notification is posted as soon as the task is launched, not when the
                    // process reports anything.
                    if (notifications) {
                        NotificationBar.notify(getActivity(), distroname, "Running...", distroicon);
                    }
                }
            }
        });

        // Stop needs only the mount path, but it still refuses while no image is selected, because
        // isochoosed guards this button too.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isochoosed == null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Warning!!!");
                    builder.setMessage("Distribution not choosed, please choose one." )
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    stop = new Stop();
                    stop.execute(removeLastSlash(mountlocation));

                    if (notifications) {
                        NotificationBar.notify(getActivity(), distroname, "Stopped...", distroicon);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // super runs first. The text is then saved with mode 0, the value of Context.MODE_PRIVATE,
        // into the same file and key that onCreateView reads, so the next view shows this output.
        super.onDestroy();
        SharedPreferences.Editor editor = getActivity().
                getSharedPreferences("PreferencesOuput",0).edit();
        editor.putString("output", ouput.getText().toString());
        // commit writes synchronously and returns after storing, so the text is persisted before
        // destruction continues.
        editor.commit();
    }

    /**
     * The base handler is called first for every item, and only the clear item is consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.clear) {
            // Clearing wipes the output and writes the fixed banner lines, ending with one newline
            // so that the next appended output starts on its own line.
            ouput.setText("");
            ouput.append("######                                               ");
            ouput.append("    #     # #####   ####  # #####  #####  #    #  ####   ");
            ouput.append("    #     # #    # #    # # #    # #    # #    # #    #  ");
            ouput.append("  #     # #    # #    # # #    # #####  #    # #       ");
            ouput.append("    #     # #####  #    # # #    # #    # #    # #  ###  ");
            ouput.append("    #     # #   #  #    # # #    # #    # #    # #    #  ");
            ouput.append("    ######  #    #  ####  # ##### ######   ####   ####   ");
            ouput.append("\n");

            return true;

        } else {
            // Any other item returns the base class result.
            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Drops one trailing slash: "/data/mnt/" gives "/data/mnt", "/data/mnt//" gives "/data/mnt/",
     * and "" stays "". When the text ends with a slash, lastIndexOf finds that final character,
     * and substring keeps everything before it. A null argument throws NullPointerException, but
     * the preference reads above default to "", so they always pass text.
     */
    String removeLastSlash(String str) {
        if (str.endsWith("/")){
            return str.substring(0, str.lastIndexOf("/"));
        }else {
            return str;
        }
    }

    //Argumento literal para el shell de su -c
    private static String shellQuote(String arg) {
        // Wraps the argument in single quotes so that the shell behind su -c takes it as one
        // literal word. Each embedded quote becomes '\'' (close the quote, add an escaped quote,
        // reopen). For example, it's becomes 'it'\''s', which the shell reads back as it's, and
        // the empty string becomes ''. A null argument turns into the text null through
        // String.valueOf.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * Runs bugtraq start with the image file and mount path, streams its output, and when it ends
     * launches the autostart tasks chosen in settings. The other task classes below repeat this
     * read loop with a different command.
     */
    private class Start extends AsyncTask<String, String, Void> {

        /**
         * Size in characters of the BufferedReader buffer over the process output.
         */
        private final int BUFFER_SIZE = 1024;
        /**
         * Guard for the read loop. It is cleared by stopTask when the line done arrives and by
         * each failure path, so the loop exits after the current line.
         */
        private boolean isRunning = true;
        /**
         * The su process. stopTask destroys it, and it is destroyed again after the read loop,
         * however the loop ended.
         */
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            // The argument order must match execute in the start listener: folder, file name,
            // mount path.
            String path = params[0];
            String isoName = params[1];
            String mountPath = params[2];
            //Start
            String targetPath=shellQuote(path + "/"+isoName)+" "+shellQuote(mountPath);
            // The array form hands the whole command text to su -c as a single argument, so
            // shellQuote is what keeps each value inside it one word.
            String[] command = {"su", "-c", "bugtraq start "+targetPath};

            try {
                // If exec fails (no su), the task ends here with nothing read.
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            // If the reader cannot be built, clearing isRunning skips the read loop below, so
            // reader is never used and the process is still destroyed.
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            // Each line is published as its own value: the array is overwritten by the next read
            // before onProgressUpdate runs.
            this.line=new String[]{""};
            try {
                // readLine blocks until the process writes a full line or closes its output, so
                // this background thread waits here between lines.
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        // null means the process closed its standard output, which ends the loop
                        // without the done marker.
                        break;
                    }
                    // The marker done stops the loop, kills the process and empties duplilines. It
                    // is compared exactly, so " done" or "Done" does not match.
                    if (line[0].equals("done")) {
                        stopTask();
                    }
                    // Still published after stopTask, so done itself is checked against the
                    // emptied set and shown. publishProgress hands the text to onProgressUpdate on
                    // the main thread.
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            // Reached on every path except an exec failure, so the process is destroyed even when
            // the stream ended without done.
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground returns, whichever way the background
            // part ended, including an early return from a failed exec.
            super.onPostExecute(result);
            //Iniciamos VNC Automaticamente
            if (autostartvnc){
                //Area de trabajo, crendicales de usuario para conectarse al visor, resolucion de pantalla
                autoStartVnc = new AutoStartVNC();
                // Arguments go in the order mount path, user, resolution; AutoStartVNC reorders
                // them for its command.
                autoStartVnc.execute(removeLastSlash(mountlocation), user, resolution);
            }
            //Iniciamos SSH Automaticamente
            if (autostartssh){
                //Area de trabajo
                autoStartSsh = new AutoStartSSH();
                // With both switches on, the two tasks go to AsyncTask.execute one after the
                // other. On the default serial executor, the SSH task starts only after the VNC
                // task finishes.
                autoStartSsh.execute(removeLastSlash(mountlocation));
            }
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            // Runs on the main thread for each published line. A line not yet in duplilines is
            // appended, with the Utils.TimeStampOn prefix and a colon when timestamps are on, and
            // is then recorded so repeats are dropped. Example: with timestamps off, ok is
            // appended as "ok" and a newline; a second ok adds nothing until the set is cleared.
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            // Called on the background thread from the read loop. Destroying the process ends its
            // output at once, and clearing duplilines lets lines hidden as repeats appear again in
            // later runs of any task.
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq vncauto with user, resolution and mount path and shows its output with the same
     * duplicate and done handling as Start. Nothing follows when it ends.
     */
    private class AutoStartVNC extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String path=params[0];
            // execute passes mount, user, resolution, but the command puts user and resolution
            // first. For example, mount /data/mnt, user u1 and size 1280x720 give bugtraq vncauto
            // 'u1' '1280x720' '/data/mnt'.
            String[] command = {"su", "-c", "bugtraq vncauto "+shellQuote(params[1])+" "+shellQuote(params[2])+" "+shellQuote(path)};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                // With no process there is nothing to read, and onPostExecute, which here only
                // calls super, still runs.
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        stopTask();
                    }
                    // Lines from this task go through the same duplilines set as Start's, so a
                    // line Start already printed is not printed again here.
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq sshauto on the mount path alone. It is chained from Start.onPostExecute when
     * sshStartup is on.
     */
    private class AutoStartSSH extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String path=params[0];
            // Example: mount /data/mnt gives bugtraq sshauto '/data/mnt'.
            String[] command = {"su", "-c", "bugtraq sshauto "+shellQuote(path)};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        // A done line here also clears the set that every other task uses, because
                        // duplilines belongs to the fragment rather than to this task.
                        stopTask();
                    }
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            // Destroying the process after the loop ends it whether the output closed, done
            // arrived or a read failed.
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq stop on the mount path from the stop button. Unlike Start, it launches nothing
     * when it ends.
     */
    private class Stop extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String mountPath=params[0];
            // Example: mount /data/mnt/ is trimmed by the listener and becomes bugtraq stop
            // '/data/mnt'.
            String[] command = {"su", "-c", "bugtraq stop "+shellQuote(mountPath)};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        // As in Start, done ends the loop after this line and empties duplilines
                        // for every task.
                        stopTask();
                    }
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq installpackage when the fragment arguments carry aptget-install. The package
     * name is used as given, so an empty name still becomes the quoted empty word ''.
     */
    private class InstallPackage extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            //Install package
            String packageName=params[0];
            // The mount path comes second in execute but first on the command line: bugtraq
            // installpackage '<mount>' '<package>'.
            String newpackageMount=shellQuote(params[1])+" "+shellQuote(packageName);
            // Example: package pkg1 with mount /data/mnt gives bugtraq installpackage '/data/mnt'
            // 'pkg1'.
            String[] command = {"su", "-c", "bugtraq installpackage "+newpackageMount};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        stopTask();
                    }
                    // Each line is published as it is read, so the output grows while the install
                    // runs rather than all at once at the end.
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq removepackage for the aptget-remove argument, with the same argument swap and
     * output handling as InstallPackage.
     */
    private class RemovePackage extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String packageName=params[0];
            // As in InstallPackage, params[1] is the mount path, giving bugtraq removepackage
            // '<mount>' '<package>'.
            String newpackageMount=shellQuote(params[1])+" "+shellQuote(packageName);
            // Example: bugtraq removepackage '/data/mnt' 'pkg1'. A name holding a quote, such as
            // a'b, becomes 'a'\''b'.
            String[] command = {"su", "-c", "bugtraq removepackage "+newpackageMount};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        stopTask();
                    }
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            // The process is destroyed here unless exec failed, in which case the early return
            // skipped this line.
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq updaterepo on the mount path for the aptget-update argument.
     */
    private class UpdateRepo extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String path=params[0];
            // Example: bugtraq updaterepo '/data/mnt'.
            String[] command = {"su", "-c", "bugtraq updaterepo "+shellQuote(path)};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        stopTask();
                    }
                    // Identical lines from this run, or lines already shown by an earlier task,
                    // are dropped in onProgressUpdate until a done line clears the set.
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq upgradepackages on the mount path for the aptget-upgrade argument.
     */
    private class UpgradePackages extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String path=params[0];
            // Example: bugtraq upgradepackages '/data/mnt'.
            String[] command = {"su", "-c", "bugtraq upgradepackages "+shellQuote(path)};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        // stopTask runs before this line is published, so the process is already
                        // destroyed when done reaches the screen.
                        stopTask();
                    }
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq cleanrepo on the mount path for the aptget-clean argument.
     */
    private class CleanRepo extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String path=params[0];
            // Example: bugtraq cleanrepo '/data/mnt'.
            String[] command = {"su", "-c", "bugtraq cleanrepo "+shellQuote(path)};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        stopTask();
                    }
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            // This destroy is reached after a normal end, after done and after a read error alike.
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq autoremovepackages on the mount path for the aptget-autoremove argument. The
     * command word differs from the argument key.
     */
    private class AutoremovePackage extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String path=params[0];
            // Example: bugtraq autoremovepackages '/data/mnt'.
            String[] command = {"su", "-c", "bugtraq autoremovepackages "+shellQuote(path)};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        stopTask();
                    }
                    // Published lines reach onProgressUpdate on the main thread in the order they
                    // were read.
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " +params[0] +"\n");
                    duplilines.add(params[0]);
                }else{
                    ouput.append(params[0]+"\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

    /**
     * Runs bugtraq createuser with the viewer user name and password from settings when the
     * fragment arguments carry create-newuser.
     */
    private class CreateNewUser extends AsyncTask<String, String, Void> {

        private final int BUFFER_SIZE = 1024;
        private boolean isRunning = true;
        private Process logprocess = null;
        private BufferedReader reader = null;
        private String line[] = null;

        @Override
        protected Void doInBackground(String... params) {
            String path=params[0];
            //Nombre de usuario, password y area de trabajo
            String userargs= shellQuote(params[1])+" "+shellQuote(params[2])+" "+shellQuote(path);
            // The order becomes user, password, mount. For example, u1, pw1 and /data/mnt give
            // bugtraq createuser 'u1' 'pw1' '/data/mnt'.
            String[] command = {"su", "-c", "bugtraq createuser " +userargs};

            try {
                logprocess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
                return null;
            }
            try {
                reader = new BufferedReader(new InputStreamReader(logprocess.getInputStream()), BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            this.line=new String[]{""};
            try {
                while (isRunning) {
                    line[0] =reader.readLine();
                    //Fin de la salida del proceso
                    if (line[0] == null) {
                        break;
                    }
                    if (line[0].equals("done")) {
                        // As in the other tasks, done stops reading, kills the process and empties
                        // the shared set before it is published.
                        stopTask();
                    }
                    publishProgress(line[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.isRunning = false;
            }
            logprocess.destroy();
            return null;
        }
        //Cancelar
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        //Al finalizar
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        //Antes de iniciar
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Actualizar salida
        @Override
        protected void onProgressUpdate(String... params) {
            // The same duplicate filter applies, so a line equal to one already printed by any
            // task since the last done is not shown again.
            super.onProgressUpdate(params);
            //Si existen lineas repetidas
            if (!duplilines.contains(params[0])) {
                //Mostrar Timestamp
                if (timestampstatus) {
                    String time = Utils.TimeStampOn(getActivity());
                    ouput.append(time + ": " + params[0] + "\n");
                    duplilines.add(params[0]);
                } else {
                    ouput.append(params[0] + "\n");
                    duplilines.add(params[0]);
                }
            }
        }
        //Detener Hilo y limpiar lineas
        public void stopTask() {
            // Also reached from the read loop on the background thread, so the clear can happen
            // while the main thread is still appending earlier lines.
            isRunning = false;
            logprocess.destroy();
            duplilines.clear();
        }
    }

}
