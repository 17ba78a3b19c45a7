/*
 * Opens a file chooser when the export button is clicked. The folder the user picks is passed to
 * SaveLogCallback, which writes the log view's text into it.
 */
package app.log.listeners;

import android.os.Environment;
import android.view.View;

import app.filechooser.FileChooserDialog;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.log.LogFragment;

public final class ExportLogListener implements View.OnClickListener {
    private final LogFragment logFragment;

    public ExportLogListener(LogFragment logFragment) {
        this.logFragment = logFragment;
    }

    @Override
    public final void onClick(View view) {
        FileChooserDialog fileChooser = new FileChooserDialog(logFragment.getActivity());
        fileChooser.setFilter(true, false);
        fileChooser.titleRes = R.string.chooser_title;
        fileChooser.okRes = R.string.chooser_ok;
        fileChooser.cancelRes = R.string.chooser_cancel;
        // Browsing begins at the external storage root, which is looked up again on each click.
        fileChooser.setStartFolder(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The chooser hands its result to this callback, which writes the log file.
        fileChooser.fileChosenListener = new SaveLogCallback(logFragment);
        fileChooser.build();
        fileChooser.show();
    }
}
