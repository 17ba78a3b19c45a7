/*
 * Shared SelectionListener instance that adds no behaviour of its own.
 */
package app.filechooser;

public final class NoOpSelectionListener implements FileChooserDialog.SelectionListener {
    public static final NoOpSelectionListener INSTANCE = new NoOpSelectionListener();
}
