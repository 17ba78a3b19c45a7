/*
 * When run, scrolls the chooser's list view, reached through the view holder, back to its first
 * row.
 */
package app.filechooser;

public final class ListResetRunnable implements Runnable {

    public final FileChooserDialog.ChooserViewHolder owner;

    public ListResetRunnable(FileChooserDialog.ChooserViewHolder chooserViewHolder) {
        owner = chooserViewHolder;
    }

    @Override
    public final void run() {
        owner.chooser.listView.setSelection(0);
    }
}
