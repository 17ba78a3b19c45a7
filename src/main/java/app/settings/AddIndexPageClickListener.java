/*
 * Handles the Add button of the index-page dialog. It reads the typed name and shows the error
 * text if the list already holds it; otherwise it appends the name and closes the dialog.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.settings.adapter.IndexPagesAdapter;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.settings.IndexPagesFragment;

public final class AddIndexPageClickListener implements View.OnClickListener {
    private final IndexPagesFragment fragment;
    private final DialogInterface dialog;

    public AddIndexPageClickListener(IndexPagesFragment fragment, DialogInterface dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        EditText pageEdit = alertDialog.findViewById(R.id.new_index_page);
        TextView errorView = alertDialog.findViewById(R.id.error_index_page);
        String page = pageEdit.getText().toString();
        // The check is an exact, case-sensitive string match.
        if (fragment.adapter.pages.contains(page)) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the error text's space in the layout.
            errorView.setVisibility(View.INVISIBLE);
            IndexPagesAdapter adapter = fragment.adapter;
            adapter.pages.add(page);
            int size = adapter.pages.size();
            // The page was appended, so it sits at the last index: with 3 pages after the add, the
            // insert is reported at position 2.
            adapter.notifyItemRangeInserted(size - 1, 1);
            // Dismissing only here keeps the dialog open after a rejected entry.
            dialog.dismiss();
        }
    }
}
