/*
 * Shared DismissListener instance that adds no behaviour of its own.
 */
package app.filechooser;

public final class NoOpDismissListener implements FileChooserDialog.DismissListener {
    public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();
}
