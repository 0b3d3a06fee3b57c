package com.alvirix.gnulinuxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.alvirix.gnulinuxpro.mainsetup.Frg_Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnStartWithDrawer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof Frg_Start);
        assertNotNull(activity.findViewById(R.id.start));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(8, menu.size());
    }
}
