/*
 * Start-button handler: when a connection exists, it starts NiMWebServerService with the
 * fragment's URL and switches the screen to running.
 */
package app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.server.util.NetworkUtils;

import com.dortadex.webserver.services.NiMWebServerService;

public final
class StartClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public final void onClick(View view) {
        // Without a connection, the click does nothing.
        if (NetworkUtils.isNetworkConnected()) {
            String ip = NetworkUtils.getLocalIpAddress();
            String url = this.fragment.getUrl();

			Intent serviceIntent = new Intent(this.fragment.getContext(), NiMWebServerService.class);
            serviceIntent.putExtra("url", url);
            Context context = this.fragment.getContext();

			if(context != null) {
                context.startService(serviceIntent);
                // The running state is shown right after startService returns, without waiting for
                // the service; with no context, neither happens.
                this.fragment.showRunning(ip, url);
            }
        }
    }

    public StartClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
