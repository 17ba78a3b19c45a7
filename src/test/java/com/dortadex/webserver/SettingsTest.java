/*
 * Checks the settings screen against the stored ServerConfig. Fields show its values, and invalid
 * port or root values are marked, announced with a toast, never saved, and keep Back and Up from
 * leaving the screen. It also covers the notice for a port change while the server runs, the root
 * field that only takes typing after a long press, and the folder chooser a tap on it opens.
 */
package com.dortadex.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.core.CoreApplication;
import app.core.ServerConfig;
import app.settings.KeyboardAwareFragment;
import app.settings.SettingsFragmentHolder;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fieldsShowTheStoredConfig() {
        grantStorage();
        launch();
        KeyboardAwareFragment settings = openSettings();
        ServerConfig config = CoreApplication.instance.config;
        assertEquals(String.valueOf(config.portNumber), settings.portEdit.getText().toString());
        // The root shown by default is the app's files directory.
        assertEquals(app.getFilesDir().getAbsolutePath(), settings.rootPathEdit.getText().toString());
        assertEquals(config.useDefaultErrors, settings.defaultErrorsSwitch.isChecked());
        assertEquals(config.showServerDetail, settings.serverDetailSwitch.isChecked());
        assertEquals(config.listDirectories, settings.directoryListingSwitch.isChecked());
    }

    @Test
    public void invalidInputIsRefusedAndUnsavedAndHoldsBackAndUp() {
        grantStorage();
        launch();
        KeyboardAwareFragment settings = openSettings();
        // Port 1024 is refused while 1025 is accepted below, so the lowest valid port lies between
        // them.
        settings.portEdit.setText("1024");
        settings.rootPathEdit.setText("/storage/emulated/0");
        back();
        assertTrue(activity.get().currentFragment instanceof KeyboardAwareFragment);
        assertEquals(app.getString(R.string.toast_validation_errors), ShadowToast.getTextOfLatestToast());
        assertNotNull(settings.portEdit.getError());
        assertNotNull(settings.rootPathEdit.getError());
        // Up returns false and stays on the screen while errors remain.
        assertFalse(activity.get().onSupportNavigateUp());
        // A pause is where the fields would be saved, so a freshly loaded ServerConfig must still
        // hold 8080, the port before the edit.
        activity.pause().resume();
        ServerConfig stored = new ServerConfig(app);
        stored.load();
        assertEquals(8080, stored.portNumber);
        // An empty port is also invalid: after another pause and resume, Back still keeps the
        // screen.
        settings.portEdit.setText("");
        activity.pause().resume();
        back();
        assertTrue(activity.get().currentFragment instanceof KeyboardAwareFragment);

        settings.portEdit.setText("1025");
        settings.rootPathEdit.setText(folder.getRoot().getAbsolutePath());
        // With both fields valid, Up leaves the settings screen.
        assertTrue(activity.get().onSupportNavigateUp());
        idle();
        assertFalse(activity.get().currentFragment instanceof KeyboardAwareFragment);
    }

    @Test
    public void portChangeWhileRunningIsAnnounced() throws Exception {
        startServer(folder.getRoot());
        KeyboardAwareFragment settings = openSettings();
        settings.portEdit.setText(String.valueOf(freePort()));
        back();
        // The toast appears when Back stores a new port while a server is running.
        assertEquals(app.getString(R.string.toast_port_change), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOpensTheRootFieldForTypingAndInteractionHidesTheKeyboard() {
        grantStorage();
        launch();
        KeyboardAwareFragment settings = openSettings();
        // The root field starts unfocusable, so a plain tap opens the chooser instead of the
        // keyboard.
        assertFalse(settings.rootPathEdit.isFocusable());
        settings.rootPathEdit.performLongClick();
        assertTrue(settings.rootPathEdit.isFocusable());
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // Tells the holder that the keyboard is visible; the user interaction that follows must
        // then hide it.
        new SettingsFragmentHolder(settings).onVisibilityChanged(true);
        activity.get().onUserInteraction();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void rootFieldTapChoosesAFolderAndCancelKeepsTheField() {
        File site = new File(folder.getRoot(), "site");
        new File(site, "inner").mkdirs();
        String root = folder.getRoot().getAbsolutePath();
        grantStorage();
        launch();
        KeyboardAwareFragment settings = openSettings();
        settings.rootPathEdit.setText(root);

        settings.rootPathEdit.performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        tapEntry(chooser, "site");
        tapEntry(chooser, "inner");
        // ".." climbs from inner back to site, so the confirmed folder is site.
        tapEntry(chooser, "..");
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(site.getAbsolutePath(), settings.rootPathEdit.getText().toString());

        settings.rootPathEdit.performClick();
        chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        tapEntry(chooser, "inner");
        // Cancel after moving into inner leaves the field at site.
        chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(site.getAbsolutePath(), settings.rootPathEdit.getText().toString());
    }
}
