/*
 * Covers the background service that owns the server. It starts after boot when launch-at-boot is
 * set, waits in its own state until the network is up, releases the port and re-enables Start once
 * stopped, and serves again after its listening socket fails. Robolectric does not run started
 * services itself, so each test takes the intent the app asked for, runs it with
 * runStartedService, and then polls the shared server's running flag.
 */
package com.dortadex.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dortadex.webserver.services.NiMWebServerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Socket;

import app.settings.KeyboardAwareFragment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends TestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String status() {
        return ((TextView) activity.get().findViewById(R.id.server_status)).getText().toString();
    }

    private String notificationTitle() {
        // Reads the title of the notification the service last went to the foreground with, which
        // names its waiting or running state.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void bootWithLaunchAtBootWaitsForTheNetworkThenServes() throws Exception {
        grantStorage();
        int port = freePort();
        launch();
        KeyboardAwareFragment settings = openSettings();
        settings.launchBootSwitch.setChecked(true);
        settings.portEdit.setText(String.valueOf(port));
        // Back leaves settings and stores the port and launch-at-boot values, which the boot
        // broadcast then finds after the activity is gone.
        back();
        activity.pause().stop().destroy();
        // With no network when the boot broadcast arrives, the service must start but wait instead
        // of serving.
        setNetwork(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runStartedService();
        assertEquals(app.getString(R.string.service_title_waiting), notificationTitle());
        launch();
        assertEquals(app.getString(R.string.text_status_waiting), status());

        // Turning the network on is enough for the waiting service to begin serving; no further
        // start command is sent.
        setNetwork(true);
        awaitRunning();
        String reply = get(port, "/");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
        idle();
        assertEquals(app.getString(R.string.text_status_running), status());
    }

    @Test
    public void bootWithoutLaunchAtBootStartsNothing() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // In this fresh app launch-at-boot was never set, so the broadcast requests no service
        // start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopClosesTheServerAndAllowsAnotherStart() throws Exception {
        int port = startServer(folder.getRoot());
        assertEquals(app.getString(R.string.service_title_running), notificationTitle());
        TextView start = activity.get().findViewById(R.id.home_start);
        activity.get().findViewById(R.id.home_stop).performClick();
        // Start stays disabled right after Stop until the service has shut down, which the loop
        // below waits for.
        assertFalse(start.isEnabled());
        assertEquals(NiMWebServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        idle();
        assertFalse(NiMWebServerService.server.running);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Connecting must fail; reaching the throw means the listening socket is still open.
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            throw new AssertionError("the port still accepts connections");
        } catch (IOException expected) {
        }
        assertEquals(app.getString(R.string.text_status_stopped), status());
        // Start is enabled again asynchronously; this waits up to 50 × 100 ms, draining the main
        // looper on each turn.
        for (int i = 0; i < 50 && !start.isEnabled(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(start.isEnabled());

        start.performClick();
        runStartedService();
        awaitRunning();
        assertTrue(get(port, "/").startsWith("HTTP/1.1 "));

        // An accept failure, as after a network change, ends the server, so a later start serves again
        NiMWebServerService.server.serverSocket.close();
        // Closing the socket makes the server's accept fail; the loop waits up to 5 seconds for
        // running to drop.
        for (int i = 0; i < 50 && NiMWebServerService.server.running; i++) {
            Thread.sleep(100);
        }
        // A second start command with a new start id, as the system would deliver, brings the
        // server back on the same port.
        service.startCommand(0, 2);
        awaitRunning();
        assertTrue(get(port, "/").startsWith("HTTP/1.1 "));
    }
}
