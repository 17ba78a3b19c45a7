/*
 * Starts and stops live logging from one button, using the button's current label as the only
 * state. Starting registers a new LogReceiver with the local broadcast manager and keeps it in
 * CoreApplication. Stopping unregisters that same stored instance.
 */
package app.log.listeners;

import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.CoreApplication;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.log.LogFragment;

public final class ToggleLogListener implements View.OnClickListener {
    private final LogFragment logFragment;
    private final Button toggleButton;

    public ToggleLogListener(LogFragment logFragment, Button toggleButton) {
        this.logFragment = logFragment;
        this.toggleButton = toggleButton;
    }

    @Override
    public final void onClick(View view) {
        // Any label other than the start string counts as running, so the click takes the stop
        // branch.
        if (toggleButton.getText().equals(logFragment.getString(R.string.button_start))) {
            try {
                CoreApplication.instance.logReceiver = new LogReceiver(logFragment);
                LocalBroadcastManager.getInstance(CoreApplication.instance.appContext).registerReceiver(CoreApplication.instance.logReceiver,
                        new IntentFilter(logFragment.getString(R.string.broadcast_log)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag and the label change even if registration threw, because the exception is
            // only printed.
            CoreApplication.instance.loggingEnabled = true;
            toggleButton.setText(R.string.button_stop);
        } else {
            try {
                LocalBroadcastManager.getInstance(CoreApplication.instance.appContext).unregisterReceiver(CoreApplication.instance.logReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CoreApplication.instance.loggingEnabled = false;
            toggleButton.setText(R.string.button_start);
            EditText text = logFragment.logView;
            // Puts the cursor at the end of the log text, after the last line received.
            text.setSelection(text.getText().length());
        }
    }
}
