package com.dortadex.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.robolectric.RobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends TestSupport {

    @Test
    public void launchShowsHomeScreen() {
        grantStorage();
        MainActivity main = launch();
        assertTrue(main.currentFragment instanceof HomeFragment);
        assertEquals("Stopped", ((TextView) main.findViewById(R.id.server_status)).getText().toString());
    }
}
