/*
 * Holds the web server's settings in public fields, filled by load from three tables of the app
 * database: the Config row with ID 1 for the scalar options, MimeTypes for extension-to-type pairs
 * and IndexPages for the list of index file names. load reads through CoreApplication.instance, so
 * it can run only after that application has set its database field. getMimeType then answers
 * lookups from the loaded map, with the UNKNOWN entry as the fallback.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDatabaseHelper;

import org.apache.commons.collections4.map.LinkedMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides access to server configuration and settings
 */
public class ServerConfig {

    public final Context context;
    /**
     * Keeps the MimeTypes rows in insertion order so the settings list can address entries by
     * position.
     */
    public LinkedMap<String, String> mimeTypes;
    public ArrayList<String> indexPages;
    public String rootPath;
    public int portNumber;
    public boolean localHostOnly;
    public boolean listDirectories;
    public boolean useDefaultErrors;
    public boolean noCaching;
    public boolean showServerDetail;
    public boolean showLastModified;
    public boolean launchAtBoot;
    public boolean channelNotification;

    public ServerConfig(Context context) {
        this.context = context;
    }

    /**
     * Returns the type stored under the extension, or the UNKNOWN entry's type for any key not in
     * the map; for example, with no "xyz" row, getMimeType("xyz") gives the UNKNOWN value. load
     * must run first, because until then this map field is null.
     */
    public String getMimeType(String extension) {
        if (!mimeTypes.containsKey(extension)) {
            return mimeTypes.get("UNKNOWN");
        } else {
            return mimeTypes.get(extension);
        }
    }

    public void load() {
        BaseDatabaseHelper dbHelper = CoreApplication.instance.database;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        HashMap<String, Object> storedConfig = new HashMap<>();
        // Only the row with ID 1 is read, and its values are staged in a map keyed by column name
        // before being copied to the fields.
        try (Cursor cursor = db.query("Config",
                null,
                "ID = ?",
                new String[]{"1"},
                null,
                null,
                null)
        ) {
            if (cursor.moveToFirst()) {
                storedConfig.put("LaunchAtBoot", dbHelper.readBoolean(cursor, "LaunchAtBoot"));
                storedConfig.put("RootPath", cursor.getString(cursor.getColumnIndex("RootPath")));
                storedConfig.put("PortNumber", cursor.getInt(cursor.getColumnIndex("PortNumber")));
                storedConfig.put("ListDirectories",
                        dbHelper.readBoolean(cursor, "ListDirectories"));
                storedConfig.put("UseDefaultErrors",
                        dbHelper.readBoolean(cursor, "UseDefaultErrors"));
                storedConfig.put("NoCaching",
                        dbHelper.readBoolean(cursor, "NoCaching"));
                storedConfig.put("ShowServerDetail",
                        dbHelper.readBoolean(cursor, "ShowServerDetail"));
                storedConfig.put("ShowLastModified",
                        dbHelper.readBoolean(cursor, "ShowLastModified"));
                storedConfig.put("ChannelNotification",
                        dbHelper.readBoolean(cursor, "ChannelNotification"));
                storedConfig.put("LocalHostOnly",
                        dbHelper.readBoolean(cursor, "LocalHostOnly"));
            } else {
                storedConfig = null;
            }
        }

        // Each cast unboxes the value staged under its column name, so every key read here must
        // match a key put above.
        launchAtBoot = (boolean) storedConfig.get("LaunchAtBoot");
        channelNotification = (boolean) storedConfig.get("ChannelNotification");
        rootPath = (String) storedConfig.get("RootPath");
        localHostOnly = (boolean) storedConfig.get("LocalHostOnly");
        portNumber = (int) storedConfig.get("PortNumber");
        listDirectories = (boolean) storedConfig.get("ListDirectories");
        useDefaultErrors = (boolean) storedConfig.get("UseDefaultErrors");

        db = CoreApplication.instance.database.getReadableDatabase();
        LinkedMap<String, String> storedMimeTypes = new LinkedMap<>();
        try (Cursor cursor = db.query("MimeTypes",
                null,
                null,
                null,
                null,
                null,
                null)
        ) {
            // Each row adds one pair keyed by extension; a repeated extension keeps its first
            // position and takes the type from the last such row.
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("Extension"));
                String value = cursor.getString(cursor.getColumnIndex("MimeType"));
                storedMimeTypes.put(key, value);
            }
        }
        // The new map replaces the old one whole, so a reload drops entries that were removed from
        // the table.
        mimeTypes = storedMimeTypes;

        db = CoreApplication.instance.database.getReadableDatabase();
        ArrayList<String> storedIndexPages = new ArrayList<>();
        try (Cursor cursor = db.query("IndexPages",
                null,
                null,
                null,
                null,
                null,
                null)
        ) {
            // Pages keep the order in which the query returns them, because the query sets no
            // ordering.
            while (cursor.moveToNext()) {
                storedIndexPages.add(cursor.getString(cursor.getColumnIndex("Page")));
            }
        }
        indexPages = storedIndexPages;

        // These three flags come from the row values staged earlier in this method.
        noCaching = (boolean) storedConfig.get("NoCaching");
        showServerDetail = (boolean) storedConfig.get("ShowServerDetail");
        showLastModified = (boolean) storedConfig.get("ShowLastModified");
    }
}
