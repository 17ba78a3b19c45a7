/*
 * Drives MainActivity's home screen through the storage permission flow, a server start and the
 * upgrade link, using TestSupport's launch, idle and network helpers.
 */
package com.dortadex.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.core.CoreApplication;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads a TextView's text from the activity TestSupport launched.
     */
    private String text(int id) {
        return ((TextView) activity.get().findViewById(id)).getText().toString();
    }

    @Test
    public void missingStoragePermissionIsAskedForAndTheResultUpdatesTheState() {
        MainActivity main = launch();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request uses code 3 and asks for read and write storage together.
        assertEquals(3, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        assertEquals(main.getString(R.string.message_no_storage_permission), text(R.id.home_message));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));

        int granted = PackageManager.PERMISSION_GRANTED;
        // One denied permission out of the two is enough to keep the no-permission message.
        main.onRequestPermissionsResult(3, permissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.message_no_storage_permission), text(R.id.home_message));

        // The shadow grant comes first, so the app's own permission check agrees with the result
        // passed next.
        grantStorage();
        main.onRequestPermissionsResult(3, permissions, new int[]{granted, granted});
        idle();
        assertEquals(main.getString(R.string.text_status_stopped), text(R.id.server_status));
        assertTrue(main.findViewById(R.id.home_start).isEnabled());

        // Home seen again after the log screen refreshes once when the network goes
        openDrawerItem(R.id.nav_log);
        main.findViewById(R.id.log_start_stop).performClick();
        back();
        // The flag is cleared before the network goes off, so the change notification has to
        // detect the loss itself.
        CoreApplication.instance.settings.networkUnavailable = false;
        setNetwork(false);
        CoreApplication.instance.settings.notifyPropertyChanged(3);
        idle();
        // Exactly one "waiting for network" line must be logged for this single notification.
        assertEquals(1, CoreApplication.instance.settings.logMessages.stream().filter(line -> line.contains("waiting for network")).count());
    }

    @Test
    public void startShowsRunningWithAddressAndUrlOfTheConfiguredPort() throws Exception {
        // startServer serves the temporary folder and returns the port in use.
        int port = startServer(folder.getRoot());
        assertEquals(activity.get().getString(R.string.text_status_running), text(R.id.server_status));
        assertEquals("127.0.0.1", text(R.id.ip_address));
        assertEquals("http://127.0.0.1:" + port, text(R.id.url));
    }

    @Test
    public void upgradeLinkOpensTheStorePage() {
        grantStorage();
        launch().findViewById(R.id.upgrade).performClick();
        // The click must start a view intent whose data is exactly the upgrade URL resource.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(R.string.upgrade_url), intent.getDataString());
    }
}
