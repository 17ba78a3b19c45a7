/*
 * Connectivity poll: every ten seconds while settings.networkUnavailable is true, it stores a
 * fresh check and announces property 3; it ends on reconnection or interrupt.
 */
package app.ui.home;

import app.core.CoreApplication;
import app.server.util.NetworkUtils;

public final
class ServerPollTask implements Runnable {

    /**
     * Has no fields, so concurrent threads can share it.
     */
    public static final ServerPollTask instance = new ServerPollTask();

    public final void run() {
        while (CoreApplication.instance.settings.networkUnavailable) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            CoreApplication.instance.settings.networkUnavailable = !NetworkUtils.isNetworkConnected();
            CoreApplication.instance.settings.notifyPropertyChanged(3);
        }

    }
}
