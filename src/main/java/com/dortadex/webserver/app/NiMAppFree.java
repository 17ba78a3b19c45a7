/*
 * Supplies the application's database helper and server configuration: createDatabase writes the
 * database name, version and log tag into static fields shared through BaseDatabaseHelper, then
 * constructs the helper, and onCreate publishes the instance before the base startup runs.
 */
package com.dortadex.webserver.app;

import android.content.Context;

import app.core.CoreApplication;
import app.core.ServerConfig;
import app.database.BaseDatabaseHelper;
import app.database.DatabaseHelper;

public class NiMAppFree extends CoreApplication {

    @Override
    public BaseDatabaseHelper createDatabase(Context context) {
        // These static fields are shared by every helper and are assigned before the constructor
        // call below.
        BaseDatabaseHelper.logTag = "Acme/DatabaseHelper" + "Free";
        BaseDatabaseHelper.databaseName = "NiMWebServer.db";
        BaseDatabaseHelper.databaseVersion = 5;
        return new DatabaseHelper(context);
    }

    @Override
    public ServerConfig createConfig(Context context) {
        return new ServerConfig(context);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that code reached during the base startup can already read
        // instance.
        instance = this;
        super.onCreate();
    }
}
