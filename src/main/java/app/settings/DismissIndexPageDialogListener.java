/*
 * Closes the add-index-page dialog when its Cancel button is clicked, dropping whatever was typed;
 * IndexPageDialogShowListener attaches it.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;

public final class DismissIndexPageDialogListener implements View.OnClickListener {
    private final DialogInterface dialog;

    public DismissIndexPageDialogListener(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
