package app.settings;

import app.filechooser.i;

import java.io.File;

public final class DirectoryChooserCallback implements i.f_2 {
    private final KeyboardAwareFragment fragment;

    public DirectoryChooserCallback(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(String path, File file) {
        // Copies the selected directory path into the root path field.
        fragment.rootPathEdit.setText(path);
    }
}
