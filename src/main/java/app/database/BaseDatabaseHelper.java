/*
 * Builds the app's SQLite database on first open: one settings row in Config, a map from file
 * extension to MIME type, the list of index page names and a list of known MIME type names.
 * SQLiteOpenHelper calls onCreate only when the file does not exist yet, so these rows are the
 * defaults of a fresh install; later versions are handled by subclasses. The static name and
 * version must be set before any helper is built, because the constructor passes them straight to
 * SQLiteOpenHelper.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database under the name and version the application sets before construction,
 * and creates its tables with their default rows.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Copied into TAG by every constructor, so the shared TAG follows the last helper built.
     */
    public static String logTag;
    public static String databaseName;
    public static int databaseVersion;
    public static String TAG;

    private final Context context;

    public BaseDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
        TAG = logTag;
    }

    /**
     * Reads an INTEGER column stored as 0 or 1.
     */
    public boolean readBoolean(Cursor cursor, String column) {
        // Pairs with the put(..., boolean) calls in onCreate, which SQLite stores as 1 or 0; any
        // nonzero value reads as true.
        return cursor.getInt(cursor.getColumnIndex(column)) != 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the last two Config columns carry DEFAULT values, so a row inserted without them
        // gets notifications on (1) and localhost-only off (0).
        db.execSQL("CREATE TABLE `Config` (`ID` INTEGER PRIMARY KEY, `LaunchAtBoot` INTEGER NOT NULL,"
                + " `RootPath` TEXT, `PortNumber` INTEGER NOT NULL, `ListDirectories` INTEGER NOT NULL,"
                + " `UseDefaultErrors` INTEGER NOT NULL, `NoCaching` INTEGER NOT NULL,"
                + " `ShowServerDetail` INTEGER NOT NULL, `ShowLastModified` INTEGER NOT NULL,"
                + " `ChannelNotification` INTEGER NOT NULL DEFAULT 1, `LocalHostOnly` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE `MimeTypes` (`Extension` TEXT NOT NULL, `MimeType` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE `IndexPages` (`Page` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE `MimeTypeRegistry` (`MimeType` TEXT NOT NULL)");

        ContentValues config = new ContentValues();
        // Config is given a single row, fixed at ID 1.
        config.put("ID", 1);
        config.put("LaunchAtBoot", false);
        // A fresh install serves the files copied from the assets.
        config.put("RootPath", context.getFilesDir().getAbsolutePath());
        config.put("PortNumber", 8080);
        config.put("ListDirectories", false);
        config.put("UseDefaultErrors", true);
        config.put("NoCaching", false);
        config.put("ShowServerDetail", true);
        config.put("ShowLastModified", true);
        config.put("ChannelNotification", true);
        config.put("LocalHostOnly", false);
        db.insert("Config", null, config);

        // The UNKNOWN key stores application/octet-stream, the type ServerConfig.getMimeType gives
        // an unlisted extension such as .xyz.
        String[][] mimeTypes = {
                {".html", "text/html"}, {".htm", "text/html"}, {".css", "text/css"},
                {".js", "application/javascript"}, {".json", "application/json"}, {".txt", "text/plain"},
                {".xml", "application/xml"}, {".png", "image/png"}, {".jpg", "image/jpeg"},
                {".jpeg", "image/jpeg"}, {".gif", "image/gif"}, {".svg", "image/svg+xml"},
                {".ico", "image/x-icon"}, {".pdf", "application/pdf"}, {".zip", "application/zip"},
                {".mp3", "audio/mpeg"}, {".mp4", "video/mp4"}, {"UNKNOWN", "application/octet-stream"}};
        // One ContentValues is reused for all three tables; clear() before each row keeps a key
        // from the previous row, such as Extension, out of the next insert, where that column
        // would not exist.
        ContentValues values = new ContentValues();
        for (String[] mimeType : mimeTypes) {
            values.clear();
            values.put("Extension", mimeType[0]);
            values.put("MimeType", mimeType[1]);
            db.insert("MimeTypes", null, values);
        }
        for (String page : new String[]{"index.html", "index.htm"}) {
            values.clear();
            values.put("Page", page);
            db.insert("IndexPages", null, values);
        }
        // Unlike MimeTypes this holds bare type names without extensions, including types such as
        // image/webp and font/woff2 that no default extension maps to.
        String[] registry = {"text/html", "text/css", "text/plain", "text/csv", "text/xml", "text/markdown",
                "application/javascript", "application/json", "application/xml", "application/pdf",
                "application/zip", "application/gzip", "application/octet-stream", "application/wasm",
                "image/png", "image/jpeg", "image/gif", "image/svg+xml", "image/x-icon", "image/webp",
                "audio/mpeg", "audio/ogg", "audio/wav", "video/mp4", "video/webm", "font/woff", "font/woff2"};
        for (String mimeType : registry) {
            values.clear();
            values.put("MimeType", mimeType);
            db.insert("MimeTypeRegistry", null, values);
        }
    }
}
