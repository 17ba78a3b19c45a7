/*
 * Attaches the add-index-page dialog's button handlers once the dialog is shown, because getButton
 * returns the buttons only after that. Setting the Button's own click listener replaces the
 * default handler, so Add no longer closes the dialog by itself.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.dortadex.webserver.ui.settings.IndexPagesFragment;

public final class IndexPageDialogShowListener implements DialogInterface.OnShowListener {
    private final IndexPagesFragment fragment;

    public IndexPageDialogShowListener(IndexPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button addButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        addButton.setOnClickListener(new AddIndexPageClickListener(fragment, dialog));
        cancelButton.setOnClickListener(new DismissIndexPageDialogListener(dialog));
    }
}
