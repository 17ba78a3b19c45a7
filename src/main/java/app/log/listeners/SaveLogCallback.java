package app.log.listeners;

import app.server.util.AssetLoader;

import app.filechooser.FileChooserDialog;

import com.dortadex.webserver.ui.log.LogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the log text currently on screen to a file named httpd.log in the chosen directory,
 * replacing any file already there.
 */
public final class SaveLogCallback implements FileChooserDialog.FileChosenListener {
    private final LogFragment logFragment;

    public SaveLogCallback(LogFragment logFragment) {
        this.logFragment = logFragment;
    }

    @Override
    public final void onFileChosen(String path, File file) {
        String data = logFragment.logView.getText().toString();
        Map<String, Integer> mimeResources = AssetLoader.MIME_ICON_RESOURCES;
        try {
            File tempFile = new File(path, "httpd.log");
            FileOutputStream stream = new FileOutputStream(tempFile);
            // getBytes encodes with the platform default charset.
            stream.write(data.getBytes());
            stream.close();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }
}
