package com.alvirix.gnulinuxpro.mainsetup;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.ShellExecuter;

/**
 * Start/stop screen. Each button runs one shell command on a worker thread and appends its output
 * to the text view.
 */
public class Frg_Start_old extends Fragment {

    Button button1;
    Button button2;
    Button button4;
    Button button5;
    TextView ouput;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.frg_start, container, false);

        button1 = (Button) view.findViewById(R.id.start);
        button2 = (Button) view.findViewById(R.id.stop);
        ouput = (TextView) view.findViewById(R.id.outputView);

        button1.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The command is kept off the UI thread while it produces its output. Only the
                // append is posted back to the UI thread.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        final String outp = ShellExecuter.Executer("bugtraq start");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                ouput.append(outp);
                                // Scrolls as far down as requested so the newest output stays in
                                // view.
                                ouput.scrollTo(0, Integer.MAX_VALUE);
                            }
                        });
                    }
                });
                t.start();
            }
        });

        button2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Thread t = new Thread(new Runnable() {
                    public void run() {

                        // Same flow as start, with the stop command.
                        final String outp = ShellExecuter.Executer("bugtraq stop");

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                ouput.append(outp);
                                ouput.scrollTo(0, Integer.MAX_VALUE);
                                ouput.toString();
                            }
                        });
                    }
                });
                t.start();
            }
        });

        return view;
    }

}
