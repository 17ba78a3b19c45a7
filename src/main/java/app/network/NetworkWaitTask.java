/*
 * Runnable for a background thread that holds back starting the given HttpServer until the device
 * has a connection. It polls the shared settings flag every three seconds. Once the flag is false,
 * it posts a running notification that shows the configured port and calls start. If the flag is
 * already false on entry, it starts at once.
 */
package app.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.core.CoreApplication;
import app.http.HttpServer;
import app.server.util.NetworkUtils;

import com.dortadex.webserver.R;
import com.dortadex.webserver.services.NiMWebServerService;

public final
class NetworkWaitTask implements Runnable {

    public final HttpServer controller;

    public final void run() {
        NetworkUtils.logInfo(null, "Server is waiting for network");
        // networkUnavailable stays true while there is no connection. Each pass rechecks and
        // broadcasts property 3 so the home screen refreshes.
        while (CoreApplication.instance.settings.networkUnavailable) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the wait without calling start.
                return;
            }

            CoreApplication.instance.settings.networkUnavailable = !NetworkUtils.isNetworkConnected();
            CoreApplication.instance.settings.notifyPropertyChanged(3);
        }

        Notification notification = NiMWebServerService
                .createNotification(CoreApplication.instance.appContext.getString(R.string.service_title_running),
                        String.format(CoreApplication.instance.appContext.getString(R.string.service_summary_running), CoreApplication.instance.config.portNumber));
        NotificationManager nm = (NotificationManager) CoreApplication.instance.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under id 100 replaces any notification from this app already shown with that id;
        // without a NotificationManager the notification is skipped but the server still starts.
        if (nm != null) nm.notify(100, notification);
        // start runs on this worker thread, not on the UI thread.
        this.controller.start();
    }

    public
    NetworkWaitTask(HttpServer controller) {
        this.controller = controller;
    }
}
