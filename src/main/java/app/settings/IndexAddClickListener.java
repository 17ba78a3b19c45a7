/*
 * Opens the add-index-page dialog from a menu item. The buttons get null listeners here and are
 * wired by IndexPageDialogShowListener once the dialog shows, so validation decides whether the
 * dialog closes.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MenuItem;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.settings.IndexPagesFragment;

public final class IndexAddClickListener implements MenuItem.OnMenuItemClickListener {
    private final IndexPagesFragment fragment;

    public IndexAddClickListener(IndexPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Context context = fragment.getContext();
        // Without a context the fragment is detached, so no dialog is built and the click is
        // reported as not handled.
        if (context == null) return false;

        AlertDialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.ic_menu_log)
                .setTitle(R.string.dialog_title_index_pages).setView(R.layout.dialog_add_index_page)
                .setPositiveButton("Add", null).setNegativeButton("Cancel", null).create();
        dialog.setOnShowListener(new IndexPageDialogShowListener(fragment));
        dialog.show();
        return true;
    }
}
