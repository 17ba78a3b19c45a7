/*
 * Collects log lines sent by local broadcast. Each line is read from the "log" extra, appended to
 * the shared settings list, and followed by a property-change signal.
 */
package app.log.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.CoreApplication;

import com.dortadex.webserver.ui.log.LogFragment;

// Appends each broadcast log line to the shared log buffer.
public class LogReceiver extends BroadcastReceiver {
    /**
     * The fragment argument is not kept, so the received lines live only in CoreApplication's
     * settings.
     */
    public LogReceiver(LogFragment fragment) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String txt = intent.getStringExtra("log");
        CoreApplication.AppSettings settings = CoreApplication.instance.settings;
        settings.logMessages.add(txt);
        settings.notifyPropertyChanged(2);
    }
}
