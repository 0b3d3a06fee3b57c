package com.alvirix.gnulinuxpro.mainsetup;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvirix.gnulinuxpro.R;
import com.alvirix.gnulinuxpro.utils.ShellExecuter;

/**
 * Start/stop screen. Each button runs one shell command on a worker thread and appends its output
 * to the text view.
 */
public class Frg_Start_old extends Fragment {

    Button startButton;
    Button stopButton;
    TextView ouput;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.frg_start, container, false);

        startButton = view.findViewById(R.id.start);
        stopButton = view.findViewById(R.id.stop);
        ouput = view.findViewById(R.id.outputView);
        final ScrollView scrollView = view.findViewById(R.id.scrollView);
        final Runnable scrollDown = new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        };

        startButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The command is kept off the UI thread while it produces its output. Only the
                // append is posted back to the UI thread, through the activity taken now, as
                // getActivity() gives null once the screen is left.
                final Activity activity = getActivity();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        final String outp = ShellExecuter.Executer("bugtraq start");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ouput.append(outp);
                                // Scrolls the list to its end once the new text is laid out, so
                                // the newest output stays in view.
                                scrollView.post(scrollDown);
                            }
                        });
                    }
                });
                t.start();
            }
        });

        stopButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                final Activity activity = getActivity();
                Thread t = new Thread(new Runnable() {
                    public void run() {

                        // Same flow as start, with the stop command.
                        final String outp = ShellExecuter.Executer("bugtraq stop");

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ouput.append(outp);
                                scrollView.post(scrollDown);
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
