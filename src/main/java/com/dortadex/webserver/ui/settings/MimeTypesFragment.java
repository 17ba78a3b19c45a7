/*
 * Shows the configured MIME types as a vertical list with dividers and hooks the options menu's
 * add and delete items up to listeners that are handed this fragment. Attaching registers it with
 * the hosting activity, which must implement HomeHost. onCreate turns on the options menu so that
 * deleteItem gets filled in. onCreateView builds a MimeTypesAdapter over the application config's
 * mimeTypes and makes this fragment its selection listener. Unlike the index pages screen, no
 * touch helper is attached here.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortadex.webserver.R;

import app.callback.HomeHost;
import app.callback.ServiceStatusSource;
import app.core.CoreApplication;
import app.settings.adapter.MimeTypesAdapter;
import app.settings.MimeAddClickListener;
import app.settings.MimeDeleteClickListener;

public class MimeTypesFragment extends Fragment implements MimeTypesAdapter.MimeTypeSelectionListener,
        ServiceStatusSource {

    // [CONSTANTS] ====================================================================================================

    public static final int DEFAULT_VALUE = 0;

    // ================================================================================================================
    public MenuItem deleteItem;
    /**
     * Null until onCreateView runs with a non-null context.
     */
    public MimeTypesAdapter adapter;

    // === [FRAGMENT LIFECYCLE] =======================================================================================

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        final FragmentActivity activity = getActivity();
        // Casting to HomeHost throws ClassCastException if the activity does not implement it.
        if (activity != null) {
            ((HomeHost) activity).attachFragment(this);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called; until then deleteItem stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_mime_types, menu);

        final MenuItem addItem = menu.findItem(R.id.action_mime_type_add);
        // Stored in the field because the menu item only exists once the menu has been inflated.
        deleteItem = menu.findItem(R.id.action_mime_type_delete);

        addItem.setOnMenuItemClickListener(new MimeAddClickListener(this));
        deleteItem.setOnMenuItemClickListener(new MimeDeleteClickListener(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        final View view = inflater.inflate(R.layout.fragment_mime_types, container, false);
        final Context context = getContext();

        // Without a context the view is returned with no layout manager or adapter on the
        // recycler, and adapter stays null.
        if (context == null) {
            return view;
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        final RecyclerView recycler = view.findViewById(R.id.mime_types_recycler);
        recycler.setLayoutManager(layoutManager);

        // The list shown is the mimeTypes collection from the config of the CoreApplication
        // singleton.
        adapter = new MimeTypesAdapter(context, CoreApplication.instance.config.mimeTypes);
        // Setting this fragment as listener lets the adapter report selections through
        // MimeTypeSelectionListener.
        adapter.listener = this;
        recycler.setAdapter(adapter);

        recycler.addItemDecoration(new DividerItemDecoration(recycler.getContext(),
                layoutManager.getOrientation()));

        return view;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean hasValidationErrors() {
        // Always reports no validation errors.
        return false;
    }

}
