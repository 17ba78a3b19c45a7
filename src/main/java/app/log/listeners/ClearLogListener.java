/*
 * Clears the log on click: empties the shared message list in the application settings, then
 * blanks the fragment's log view so the screen and the buffer agree.
 */
package app.log.listeners;

import android.view.View;

import app.core.CoreApplication;

import com.dortadex.webserver.ui.log.LogFragment;

public final class ClearLogListener implements View.OnClickListener {
    private final LogFragment logFragment;

    public ClearLogListener(LogFragment logFragment) {
        this.logFragment = logFragment;
    }

    @Override
    public final void onClick(View view) {
        CoreApplication.instance.settings.logMessages.clear();
        logFragment.logView.setText("");
    }
}
