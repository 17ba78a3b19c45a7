/*
 * Exercises the log screen of a running server. The Start/Stop toggle decides whether request
 * lines reach the log view, Clear empties both the view and the stored messages, and Save writes
 * the view's text into a folder picked in the chooser dialog. Requests go out on a real socket and
 * their log lines arrive on another thread, so each request is followed by a short sleep and a
 * main-looper drain before the view is read.
 */
package com.dortadex.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Button;

import com.dortadex.webserver.ui.log.LogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.core.CoreApplication;

@RunWith(RobolectricTestRunner.class)
public class LogTest extends TestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LogFragment openLog() {
        openDrawerItem(R.id.nav_log);
        // The cast holds only while the log drawer entry leads to a LogFragment; the instance
        // returned is the one the test keeps reading from.
        return (LogFragment) activity.get().currentFragment;
    }

    @Test
    public void startShowsServerLinesUntilStopAndClearEmptiesThem() throws Exception {
        int port = startServer(folder.getRoot());
        LogFragment log = openLog();
        Button toggle = activity.get().findViewById(R.id.log_start_stop);
        toggle.performClick();
        assertEquals(app.getString(R.string.button_stop), toggle.getText().toString());
        get(port, "/first.txt");
        // The server handles the request on its own thread; the pause lets its log line be posted
        // before idle() runs the main-looper work that appends it.
        Thread.sleep(200);
        idle();
        assertTrue(log.logView.getText().toString(), log.logView.getText().toString().contains("GET /first.txt"));

        toggle.performClick();
        assertEquals(app.getString(R.string.button_start), toggle.getText().toString());
        get(port, "/second.txt");
        Thread.sleep(200);
        idle();
        // With logging stopped, the second request must leave no trace even after the same wait.
        assertFalse(log.logView.getText().toString().contains("/second.txt"));

        activity.get().findViewById(R.id.log_clear).performClick();
        assertEquals("", log.logView.getText().toString());
        assertTrue(CoreApplication.instance.settings.logMessages.isEmpty());

        // The log screen opened again shows new lines, and its earlier view gets none
        openDrawerItem(R.id.nav_home);
        LogFragment again = openLog();
        activity.get().findViewById(R.id.log_start_stop).performClick();
        get(port, "/third.txt");
        Thread.sleep(200);
        idle();
        assertTrue(again.logView.getText().toString().contains("/third.txt"));
        // The first fragment was replaced when Home opened; it must stay empty, because only the
        // fragment now shown receives lines.
        assertEquals("", log.logView.getText().toString());
    }

    @Test
    public void saveWritesTheLogIntoTheChosenFolder() throws Exception {
        // The folder is made before the screen opens so the chooser lists it by the name "logs".
        File target = new File(Environment.getExternalStorageDirectory(), "logs");
        target.mkdirs();
        grantStorage();
        launch();
        LogFragment log = openLog();
        log.logView.setText("line one");
        activity.get().findViewById(R.id.log_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        tapEntry(dialog, "logs");
        // The positive button confirms the folder entered by the tap, and the save writes
        // httpd.log there, as the assertion below reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("line one", new String(Files.readAllBytes(new File(target, "httpd.log").toPath()), StandardCharsets.UTF_8));
    }
}
