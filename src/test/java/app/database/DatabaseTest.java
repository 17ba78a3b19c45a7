/*
 * Checks the database through the running app set up by TestSupport: the defaults written on first
 * start, settings saved by the settings screen surviving a reopen, and the upgrade of a hand-built
 * version 2 file to version 5.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortadex.webserver.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import app.core.CoreApplication;
import app.core.ServerConfig;
import app.settings.KeyboardAwareFragment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends TestSupport {

    @Test
    public void firstStartCreatesTheDatabaseAndLoadsItsDefaults() {
        ServerConfig config = CoreApplication.instance.config;
        assertTrue(app.getDatabasePath("NiMWebServer.db").exists());
        // These expectations mirror the rows BaseDatabaseHelper.onCreate inserts.
        assertEquals(8080, config.portNumber);
        assertEquals(app.getFilesDir().getAbsolutePath(), config.rootPath);
        assertEquals(Arrays.asList("index.html", "index.htm"), config.indexPages);
        assertEquals("text/css", config.getMimeType(".css"));
        assertEquals("application/octet-stream", config.mimeTypes.get("UNKNOWN"));
        // .xyz has no row of its own, so it gets the UNKNOWN type.
        assertEquals("application/octet-stream", config.getMimeType(".xyz"));
        assertFalse(config.launchAtBoot || config.listDirectories || config.noCaching || config.localHostOnly);
        assertTrue(config.useDefaultErrors && config.showServerDetail && config.showLastModified && config.channelNotification);
    }

    @Test
    public void settingsSavedOnLeavingAreLoadedAfterARestart() {
        grantStorage();
        launch();
        KeyboardAwareFragment settings = openSettings();
        settings.portEdit.setText("9090");
        settings.localhostOnlySwitch.setChecked(true);
        // Leaving the settings screen is what writes the edits to the database.
        back();
        // Closing the shared helper makes the fresh ServerConfig load reopen the file, as after a
        // restart.
        CoreApplication.instance.database.close();
        ServerConfig config = new ServerConfig(app);
        config.load();
        assertEquals(9090, config.portNumber);
        assertTrue(config.localHostOnly);
    }

    @Test
    public void versionTwoDatabaseIsUpgraded() {
        File file = app.getDatabasePath("v2.db");
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // A version 2 schema: no ChannelNotification or LocalHostOnly columns, plus an
            // Authentication table that version 5 no longer has.
            db.execSQL("CREATE TABLE Config (ID INTEGER PRIMARY KEY, LaunchAtBoot INTEGER NOT NULL, RootPath TEXT,"
                    + " PortNumber INTEGER NOT NULL, ListDirectories INTEGER NOT NULL, UseDefaultErrors INTEGER NOT NULL,"
                    + " NoCaching INTEGER NOT NULL, ShowServerDetail INTEGER NOT NULL, ShowLastModified INTEGER NOT NULL)");
            // Columns in order: ID 1, launch at boot on, root /srv, port 8181, listing on, default
            // errors off, no-caching on, server detail off, last modified on.
            db.execSQL("INSERT INTO Config VALUES (1, 1, '/srv', 8181, 1, 0, 1, 0, 1)");
            db.execSQL("CREATE TABLE Authentication (Username TEXT, Password TEXT)");
            db.execSQL("CREATE TABLE MimeTypes (Extension TEXT NOT NULL, MimeType TEXT NOT NULL)");
            db.execSQL("INSERT INTO MimeTypes VALUES ('.txt', 'text/plain'), ('UNKNOWN', 'application/octet-stream')");
            db.execSQL("CREATE TABLE IndexPages (Page TEXT NOT NULL)");
            db.execSQL("INSERT INTO IndexPages VALUES ('start.html')");
            db.execSQL("CREATE TABLE MimeTypeRegistry (MimeType TEXT NOT NULL)");
            db.setVersion(2);
        }
        // Set before the helper is built, because its constructor hands these statics to
        // SQLiteOpenHelper, which opens v2.db and upgrades it from version 2 to 5 on first access.
        BaseDatabaseHelper.databaseName = file.getName();
        BaseDatabaseHelper.databaseVersion = 5;
        BaseDatabaseHelper original = CoreApplication.instance.database;
        try (DatabaseHelper helper = new DatabaseHelper(app)) {
            // Swapped in so the ServerConfig loaded next uses this helper; finally puts the app's
            // own helper back for later tests.
            CoreApplication.instance.database = helper;
            ServerConfig config = new ServerConfig(app);
            config.load();
            assertEquals(8181, config.portNumber);
            assertEquals("/srv", config.rootPath);
            assertTrue(config.launchAtBoot && config.listDirectories && config.noCaching && config.showLastModified);
            assertFalse(config.useDefaultErrors || config.showServerDetail);
            // The two new columns take their schema defaults: notifications on, localhost-only
            // off.
            assertTrue(config.channelNotification);
            assertFalse(config.localHostOnly);
            // Existing index pages and MIME types are kept, not replaced by the defaults.
            assertEquals(Arrays.asList("start.html"), config.indexPages);
            assertEquals("text/plain", config.getMimeType(".txt"));
            assertEquals(5, helper.getReadableDatabase().getVersion());
            try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT name FROM sqlite_master WHERE name = 'Authentication'", null)) {
                // No row in sqlite_master means the Authentication table was dropped.
                assertEquals(0, cursor.getCount());
            }
        } finally {
            CoreApplication.instance.database = original;
        }
    }
}
