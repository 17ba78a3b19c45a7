/*
 * When run, scrolls the chooser dialog's list view to the row stored in its selectedPosition
 * field.
 */
package app.filechooser;

public final class RestoreSelectionRunnable implements Runnable {

    public final FileChooserDialog owner;

    public RestoreSelectionRunnable(FileChooserDialog chooserDialog) {
        owner = chooserDialog;
    }

    @Override
    public final void run() {
        owner.listView.setSelection(owner.selectedPosition);
    }
}
