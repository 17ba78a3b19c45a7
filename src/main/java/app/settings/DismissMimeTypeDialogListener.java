/*
 * Closes the add-MIME-type dialog when its Cancel button is clicked, dropping whatever was typed;
 * MimeTypeDialogShowListener attaches it.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;

public final class DismissMimeTypeDialogListener implements View.OnClickListener {
    private final DialogInterface dialog;

    public DismissMimeTypeDialogListener(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
