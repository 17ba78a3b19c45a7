/*
 * Reacts only to the boot-completed broadcast, and only when the loaded config allows a start at
 * boot.
 */
package com.dortadex.webserver.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.CoreApplication;

/**
 * Starts the server after boot when "launch at boot" is on. The start waits for the network, as a
 * device that has just booted may not be connected yet.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && CoreApplication.instance.config.launchAtBoot) {
            // Set before starting the service, so the flag is already in the shared settings
            // whenever the service reads it.
            CoreApplication.instance.settings.waitForNetwork = true;
            context.startForegroundService(new Intent(context, NiMWebServerService.class));
        }
    }
}
