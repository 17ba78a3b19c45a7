/*
 * Deletes the selected index page from a menu item. It clears the selection, notifies the list
 * about the removal and the rows after it, and disables the delete item until another row is
 * selected.
 */
package app.settings;

import android.view.MenuItem;

import app.settings.adapter.IndexPagesAdapter;

import com.dortadex.webserver.ui.settings.IndexPagesFragment;

public final class IndexDeleteClickListener implements MenuItem.OnMenuItemClickListener {
    private final IndexPagesFragment fragment;

    public IndexDeleteClickListener(IndexPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        IndexPagesAdapter adapter = fragment.adapter;
        int position = adapter.selectedPosition;
        // The position is read before the reset to -1, so the removal still uses the selected
        // index.
        adapter.selectedPosition = -1;
        adapter.pages.remove(position);
        adapter.notifyItemRangeRemoved(position, 1);
        int size = adapter.pages.size();
        adapter.notifyItemRangeChanged(position, size);
        fragment.deleteItem.setEnabled(false);
        return true;
    }
}
