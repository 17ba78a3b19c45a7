/*
 * Checks that the main activity starts on the home screen with the server stopped and the action
 * bar shown, and that the drawer, the settings rows, Up and Back reach every screen. Each step is
 * judged by the type of the activity's currentFragment afterwards.
 */
package com.dortadex.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.robolectric.RobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.settings.KeyboardAwareFragment;
import app.ui.home.HomeFragment;

import com.dortadex.webserver.ui.log.LogFragment;
import com.dortadex.webserver.ui.settings.IndexPagesFragment;
import com.dortadex.webserver.ui.settings.MimeTypesFragment;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends TestSupport {

    @Test
    public void launchShowsHomeScreen() {
        grantStorage();
        MainActivity main = launch();
        assertTrue(main.currentFragment instanceof HomeFragment);
        assertEquals("Stopped", ((TextView) main.findViewById(R.id.server_status)).getText().toString());
        assertTrue(main.getSupportActionBar().isShowing());
    }

    @Test
    public void drawerAndUpReachEveryScreen() {
        grantStorage();
        MainActivity main = launch();
        openDrawerItem(R.id.nav_log);
        assertTrue(main.currentFragment instanceof LogFragment);
        openSettings();
        main.findViewById(R.id.server_index_pages).performClick();
        idle();
        assertTrue(main.currentFragment instanceof IndexPagesFragment);
        // Up from the index-pages screen returns true and goes back to settings, which is why the
        // mime-types row can be clicked next.
        assertTrue(main.onSupportNavigateUp());
        idle();
        main.findViewById(R.id.server_mime_types).performClick();
        idle();
        assertTrue(main.currentFragment instanceof MimeTypesFragment);
        // Back from the mime-types screen returns to the settings fragment, not home.
        back();
        assertTrue(main.currentFragment instanceof KeyboardAwareFragment);
        openDrawerItem(R.id.nav_home);
        assertTrue(main.currentFragment instanceof HomeFragment);
    }
}
