/*
 * Dialog button handler that passes the owning chooser's selected file, as its absolute path and
 * as the File itself, to the chooser's FileChosenListener when one is set.
 */
package app.filechooser;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final FileChooserDialog owner;

    public ConfirmClickListener(FileChooserDialog chooserDialog) {
        owner = chooserDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FileChooserDialog.FileChosenListener fileChosenListener = owner.fileChosenListener;

        if (fileChosenListener != null) {
            fileChosenListener.onFileChosen(owner.selectedFile.getAbsolutePath(), owner.selectedFile);
        }
    }
}
