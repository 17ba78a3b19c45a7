/*
 * Builds the app-wide state when the process starts: onCreate creates the settings holder, asks
 * the subclass for its configuration and database helpers, opens the database, loads the
 * configuration from it, then copies each top-level asset into the files directory. Other code
 * reaches this state through the static instance field, and ServerConfig.load reads the database
 * through it, so the database field must be set before load runs.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.databinding.BaseObservable;

import app.database.BaseDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class CoreApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    public static CoreApplication instance;

    /**
     * Observable holder for runtime flags; it starts out assuming no storage permission and no
     * network.
     */
    public static class AppSettings extends BaseObservable {

        public boolean hasStoragePermission = false;
        public boolean waitForNetwork = false;
        public boolean networkUnavailable = true;

        public final List<String> logMessages = new ArrayList<>();
    }
    public boolean loggingEnabled;
    public AppSettings settings;
    public ServerConfig config;
    public BaseDatabaseHelper database;
    public BroadcastReceiver logReceiver;
    public Context appContext;

    public Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new AppSettings();
        appContext = getApplicationContext();
        config = createConfig(appContext);
        // Assigned and opened before config.load below, which reads this same database back
        // through CoreApplication.instance.
        database = createDatabase(appContext);
        database.getWritableDatabase();
        config.load();

        // Copy every asset file into the app's files directory.
        AssetManager assets = instance.appContext.getAssets();
        String[] assetNames;
        try {
            // Lists the names at the top of the assets folder; if listing fails, the error is
            // logged and no asset is copied.
            assetNames = assets.list("");
        } catch (IOException e) {
            Log.e("Acme/FileUtils", "Failed to get asset file list.", e);
            assetNames = null;
        }
        if (assetNames != null) {
            for (String assetName : assetNames) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assets.open(assetName);
                    File file = new File(instance.appContext.getFilesDir(), assetName);
                    // FileOutputStream replaces any existing file of the same name, so each start
                    // overwrites earlier copies with the packaged asset.
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks and writes only the count read each time; for
                    // example, a 2500-byte asset is written as 1024, 1024 and 452 bytes before
                    // read returns -1.
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // A failed asset is logged and skipped, and the loop goes on with the next
                    // name.
                    Log.d("Acme/FileUtils", "Failed to copy asset file: " + assetName, e);
                } finally {
                    // Both streams are closed even after a failure, and errors while closing are
                    // ignored.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {}
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {}
                    }
                }
            }
        }
    }

    public abstract BaseDatabaseHelper createDatabase(Context context);

    public abstract ServerConfig createConfig(Context context);
}
