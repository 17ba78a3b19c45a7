package app.filechooser;

public final class RestoreSelectionRunnable implements Runnable {

    public final FileChooserDialog owner;

    public RestoreSelectionRunnable(FileChooserDialog chooserDialog) {
        owner = chooserDialog;
    }

    @Override
    public final void run() {
        FileChooserDialog chooserDialog = owner;
        // Uses selectedPosition as it is when this runs, not when it was built.
        chooserDialog.listView.setSelection(chooserDialog.selectedPosition);
    }
}
