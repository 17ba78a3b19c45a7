/*
 * Writes the log as it is shown, the text of the fragment's log view, to a file named httpd.log
 * inside the folder the chooser returned. A failed write is printed and reported with a short
 * toast.
 */
package app.log.listeners;

import android.widget.Toast;

import app.filechooser.FileChooserDialog;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.log.LogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SaveLogCallback implements FileChooserDialog.FileChosenListener {
    private final LogFragment logFragment;

    public SaveLogCallback(LogFragment logFragment) {
        this.logFragment = logFragment;
    }

    @Override
    public final void onFileChosen(String path, File file) {
        String data = logFragment.logView.getText().toString();
        try {
            File logFile = new File(path, "httpd.log");
            // FileOutputStream replaces any existing httpd.log, and try-with-resources closes the
            // stream even if write throws.
            try (FileOutputStream stream = new FileOutputStream(logFile)) {
                stream.write(data.getBytes());
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            Toast.makeText(logFragment.getContext(), R.string.toast_failed_save_log, Toast.LENGTH_SHORT).show();
        }
    }
}
