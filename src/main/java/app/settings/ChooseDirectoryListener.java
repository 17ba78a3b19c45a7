package app.settings;

import android.view.View;

import app.filechooser.FileChooserDialog;

import java.io.File;

public final class ChooseDirectoryListener implements View.OnClickListener {
    private final KeyboardAwareFragment fragment;

    public ChooseDirectoryListener(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored while the settings are still loading.
        if (!fragment.isLoading) {
            FileChooserDialog fileChooser = new FileChooserDialog(fragment.getActivity());
            fileChooser.setFilter(true, false);
            // Set the callback to set the text of the EditText after selecting the directory.
            fileChooser.fileChosenListener = new DirectoryChooserCallback(fragment);
            // Start in the current root directory unless it is one of the default storage paths.
            if (!fragment.rootPathEdit.getText().toString().equals("/emulated/storage/0")
                && !fragment.rootPathEdit.getText().toString().equals("/storage/emulated/0")
                && !fragment.rootPathEdit.getText().toString().equals("/storage/emulated/0/")) {
                // The path is checked on disk first, so a missing or non-directory value leaves
                // the chooser at its default start.
                File checkDir = new File(fragment.rootPathEdit.getText().toString());
                if (checkDir.exists() && checkDir.isDirectory())
                    fileChooser.setStartFolder(fragment.rootPathEdit.getText().toString());
            }
            fileChooser.build();
            fileChooser.show();
        }
    }
}
