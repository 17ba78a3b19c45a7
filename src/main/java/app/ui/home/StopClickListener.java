/*
 * Stop-button handler: stops NiMWebServerService and shows the stopped state.
 */
package app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dortadex.webserver.services.NiMWebServerService;

public final
class StopClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public final void onClick(View v) {
        Intent serviceIntent = new Intent(this.fragment.getContext(), NiMWebServerService.class);
        Context context = this.fragment.getContext();
        if (context != null) {
            context.stopService(serviceIntent);
            // false keeps Start disabled, as it was while running, until DelayedEnableTask enables
            // it about two seconds later; with no context, nothing happens.
            this.fragment.showStopped(false);
        }

    }

    public StopClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
