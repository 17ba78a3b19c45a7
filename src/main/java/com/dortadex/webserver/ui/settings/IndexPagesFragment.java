/*
 * Shows the configured index pages as a vertical list with dividers and wires the options menu's
 * add and delete actions to listeners that are handed this fragment. On attach it registers itself
 * with the hosting activity, which must implement HomeHost. onCreate requests an options menu so
 * that onCreateOptionsMenu runs and fills deleteItem. onCreateView builds the adapter over the
 * application config's indexPages and makes this fragment its selection listener. A touch helper
 * allows up and down drags and enables no swipe direction.
 */
package com.dortadex.webserver.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortadex.webserver.R;

import app.callback.HomeHost;
import app.callback.ServiceStatusSource;
import app.core.CoreApplication;
import app.settings.adapter.IndexPagesAdapter;
import app.settings.IndexAddClickListener;
import app.settings.IndexDeleteClickListener;

/**
 * Fragment allows you to create and modify index pages.
 */
public class IndexPagesFragment extends Fragment implements IndexPagesAdapter.PageSelectionListener,
        ServiceStatusSource {
    /**
     * Passed as the swipe-direction flags of the touch helper; zero means no swipe direction is
     * enabled.
     */
    public static final int NO_SWIPE_DIRECTIONS = 0;

    /**
     * Set in onCreateOptionsMenu, so it stays null until the options menu has been created.
     */
    public MenuItem deleteItem;
    /**
     * Created in onCreateView only when a context is available; null before that or when the
     * context was missing.
     */
    public IndexPagesAdapter adapter;

    // === [FRAGMENT LIFE-CYCLE] =======================================================================================

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        final FragmentActivity activity = getActivity();
        // The cast throws ClassCastException if the hosting activity does not implement HomeHost.
        if (activity != null) {
            ((HomeHost) activity).attachFragment(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is not called and deleteItem would stay
        // null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_index_pages, menu);

        final MenuItem addItem = menu.findItem(R.id.action_index_page_add);
        // Kept in a field, unlike addItem, so the delete item stays reachable after the menu is
        // built.
        deleteItem = menu.findItem(R.id.action_index_page_delete);

        addItem.setOnMenuItemClickListener(new IndexAddClickListener(this));
        deleteItem.setOnMenuItemClickListener(new IndexDeleteClickListener(this));
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean hasValidationErrors() {
        // Always reports no validation errors.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_index_pages, container, false);
        final Context context = getContext();


        // With no context the layout is returned as is: the recycler gets no layout manager or
        // adapter, and adapter stays null.
        if (context == null) {
            return view;
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        final RecyclerView recycler = view.findViewById(R.id.index_pages_recycler);

        recycler.setLayoutManager(layoutManager);
        // The adapter is given the indexPages collection from the config of the CoreApplication
        // singleton.
        adapter = new IndexPagesAdapter(context, CoreApplication.instance.config.indexPages);
        // Registering this fragment lets the adapter report selections through
        // PageSelectionListener.
        adapter.listener = this;
        recycler.setAdapter(adapter);

        recycler.addItemDecoration(new DividerItemDecoration(recycler.getContext(),
                layoutManager.getOrientation()));

        // [MOVEMENT MANAGEMENT] ======================================================================================
        // Attaches an item touch helper so that entries can be dragged up and down.
        //
        new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        NO_SWIPE_DIRECTIONS) {

                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView,
                                          @NonNull RecyclerView.ViewHolder viewHolder,
                                          @NonNull RecyclerView.ViewHolder target) {

                        // Accepts every drag target unconditionally.
                        return true;
                    }

                    // Left empty since swiping is disabled by passing NO_SWIPE_DIRECTIONS as the
                    // swipe flags.
                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                    }

                }).attachToRecyclerView(recycler);

        // ============================================================================================================
        return view;
    }

}
