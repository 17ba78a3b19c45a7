package app.log.listeners;

import android.os.Environment;
import android.view.View;

import app.filechooser.i;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.log.LogFragment;

/**
 * Opens a chooser starting at external storage; the selected directory goes to SaveLogCallback,
 * which writes the log file there.
 */
public final class ExportLogListener implements View.OnClickListener {
    private final LogFragment logFragment;

    public ExportLogListener(LogFragment logFragment) {
        this.logFragment = logFragment;
    }

    @Override
    public final void onClick(View view) {
        i fileChooser = new i(logFragment.h());
        fileChooser.f(true, false);
        fileChooser.p = R.string.chooser_title;
        fileChooser.q = R.string.chooser_ok;
        fileChooser.r = R.string.chooser_cancel;
        fileChooser.g(Environment.getExternalStorageDirectory().getAbsolutePath());
        fileChooser.m = new SaveLogCallback(logFragment);
        fileChooser.a();
        fileChooser.d();
    }
}
