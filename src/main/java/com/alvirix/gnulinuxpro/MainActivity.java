/*
 * Runs the app as one activity whose navigation drawer swaps a single screen fragment into
 * R.id.frame. onCreate wires the drawer toggle and this activity as the drawer's item listener,
 * and on a fresh start highlights Start and shows a new Start screen. Each drawer choice builds a
 * new fragment, passes it to show, then closes the drawer. show takes out whatever fragment the
 * frame holds before it adds the new one. The drawer and toggle fields are shared: the drawer is
 * closed after each choice, and the toggle also handles home-button taps from the options menu.
 */
package com.alvirix.gnulinuxpro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alvirix.gnulinuxpro.configuration.Frg_Configuration;
import com.alvirix.gnulinuxpro.distributions.Frg_Distributions;
import com.alvirix.gnulinuxpro.information.Frg_Information;
import com.alvirix.gnulinuxpro.mainsetup.Frg_Start;
import com.alvirix.gnulinuxpro.requeriments.Frg_Requeriments;
import com.alvirix.gnulinuxpro.services.Frg_StatusServices3;
import com.alvirix.gnulinuxpro.synaptics.Frg_Synaptic_old;

/**
 * Hosts every screen in R.id.frame, chosen from the navigation drawer. Opens on the Start screen.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept so onNavigationItemSelected can close the drawer after every choice.
     */
    DrawerLayout drawer;
    /**
     * Shared with onOptionsItemSelected, which lets it turn home-button taps into opening or
     * closing the drawer.
     */
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        // Ties the action bar's home button to the drawer; the two strings describe the open and
        // close actions for accessibility.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Makes the home icon match whether the drawer is open now; without this it could show the
        // wrong state after creation.
        toggle.syncState();

        NavigationView navigation = findViewById(R.id.nav_view);
        navigation.setNavigationItemSelectedListener(this);

        // After a recreation the fragment manager brings back the screen that was shown.
        if (savedInstanceState == null) {
            // Highlights Start so the drawer agrees with the screen shown next.
            navigation.setCheckedItem(R.id.nav_start);
            show(new Frg_Start());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        // Every branch makes a new fragment, so returning to a screen rebuilds it instead of
        // reusing the old instance.
        switch (item.getItemId()) {
            case R.id.nav_distributions:
                fragment = new Frg_Distributions();
                break;
            case R.id.nav_services:
                fragment = new Frg_StatusServices3();
                break;
            case R.id.nav_packages:
                fragment = new Frg_Synaptic_old();
                break;
            case R.id.nav_requirements:
                fragment = new Frg_Requeriments();
                break;
            case R.id.nav_settings:
                fragment = new Frg_Configuration();
                break;
            case R.id.nav_information:
                fragment = new Frg_Information();
                break;
            // Create user opens the same Start screen, differing from the Start item only by the
            // "create-newuser" argument.
            case R.id.nav_create_user:
                fragment = new Frg_Start();
                Bundle bundle = new Bundle();
                bundle.putString("create-newuser", "create-newuser");
                fragment.setArguments(bundle);
                break;
            // Catches nav_start and any id without its own case, so every choice shows some
            // screen.
            default:
                fragment = new Frg_Start();
        }
        show(fragment);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView to mark the tapped item as selected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps; any other item falls through to the default
        // handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    // The shown screen is removed and destroyed before the next one is made, so that Frg_Start's
    // log, saved in onDestroy, is there when a new Start screen reads it in onCreateView.
    private void show(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        Fragment shown = manager.findFragmentById(R.id.frame);
        if (shown != null) {
            manager.beginTransaction().remove(shown).commit();
            manager.executePendingTransactions();
        }
        // This add is only committed, so it runs later on the main thread and the new fragment is
        // not yet in the frame when show returns.
        manager.beginTransaction().add(R.id.frame, fragment).commit();
    }
}
