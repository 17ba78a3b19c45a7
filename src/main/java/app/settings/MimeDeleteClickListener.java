/*
 * Deletes the selected extension mapping from a menu item. It then clears the selection, notifies
 * the list and disables the delete item.
 */
package app.settings;

import android.view.MenuItem;

import app.settings.adapter.MimeTypesAdapter;

import org.apache.commons.collections4.map.LinkedMap;

import com.dortadex.webserver.ui.settings.MimeTypesFragment;

public final class MimeDeleteClickListener implements MenuItem.OnMenuItemClickListener {
    private final MimeTypesFragment fragment;

    public MimeDeleteClickListener(MimeTypesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MimeTypesAdapter adapter = fragment.adapter;
        int position = adapter.selectedPosition;
        adapter.selectedPosition = -1;
        LinkedMap<String, String> mimeTypes = adapter.mimeTypes;
        // LinkedMap.get(int) returns the key at that index, so the selected row's entry is removed
        // by its key. For example, position 1 of {.html, .css, .js} removes .css.
        mimeTypes.remove(mimeTypes.get(position));
        adapter.notifyItemRangeRemoved(position, 1);
        int size = adapter.mimeTypes.size();
        adapter.notifyItemRangeChanged(position, size);
        fragment.deleteItem.setEnabled(false);
        return true;
    }
}
