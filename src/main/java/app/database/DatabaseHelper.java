/*
 * Applies in-place schema migrations to the app's SQLite database when the stored version is older
 * than the requested one, and leaves everything else to the base helper. A downgrade is only
 * logged and leaves the schema unchanged.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseHelper extends BaseDatabaseHelper {

    public DatabaseHelper(Context context) {
        super(context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        if (newVersion > oldVersion) {
            // Each branch applies every change its starting version still lacks, so no statement
            // runs twice. From 2 it drops Authentication and adds both Config columns. From 3 it
            // adds ChannelNotification (default 1) and LocalHostOnly (default 0). From 4 it adds
            // only LocalHostOnly.
            if (oldVersion == 2){
                Log.i(TAG, "Removing Auth table");
                db.execSQL("DROP TABLE IF EXISTS `Authentication`");
                Log.i(TAG, "Adding notification column");
                db.execSQL("ALTER TABLE `Config` ADD COLUMN `ChannelNotification` INTEGER NOT NULL DEFAULT 1");
                Log.i(TAG, "Adding localhost only column");
                db.execSQL("ALTER TABLE `Config` ADD COLUMN `LocalHostOnly` INTEGER NOT NULL DEFAULT 0");
            } else if (oldVersion == 3){
                Log.i(TAG, "Adding notification column");
                db.execSQL("ALTER TABLE `Config` ADD COLUMN `ChannelNotification` INTEGER NOT NULL DEFAULT 1");
                Log.i(TAG, "Adding localhost only column");
                db.execSQL("ALTER TABLE `Config` ADD COLUMN `LocalHostOnly` INTEGER NOT NULL DEFAULT 0");
            } else if (oldVersion == 4){
                Log.i(TAG, "Adding localhost only column");
                db.execSQL("ALTER TABLE `Config` ADD COLUMN `LocalHostOnly` INTEGER NOT NULL DEFAULT 0");
            }
        } else {
            Log.w(TAG, "We don't support downgrading the database!");
        }
    }
}
