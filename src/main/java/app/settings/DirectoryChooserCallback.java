/*
 * Receives the folder picked in the settings file chooser and puts its path into the fragment's
 * root path field, replacing any text already there.
 */
package app.settings;

import app.filechooser.FileChooserDialog;

import java.io.File;

public final class DirectoryChooserCallback implements FileChooserDialog.FileChosenListener {
    private final KeyboardAwareFragment fragment;

    public DirectoryChooserCallback(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFileChosen(String path, File file) {
        fragment.rootPathEdit.setText(path);
    }
}
