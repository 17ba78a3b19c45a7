/*
 * Shows each extension and MIME type pair as a row of a RecyclerView, in the map's insertion
 * order. A click selects one row, redraws the old and new selection, and enables the fragment's
 * delete control unless the selected extension is the UNKNOWN fallback entry that
 * ServerConfig.getMimeType relies on.
 */
package app.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.settings.MimeTypesFragment;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Simple Adapter class for MIME type RecyclerView
 */
public class MimeTypesAdapter extends RecyclerView.Adapter {

    /**
     * -1 means that no row is selected.
     */
    public int selectedPosition = -1;
    public final LayoutInflater inflater;
    /**
     * Row positions index this map directly, so the map's order sets the row order.
     */
    public final LinkedMap<String, String> mimeTypes;
    public MimeTypeSelectionListener listener;

    public MimeTypesAdapter(Context context, LinkedMap<String, String> mimeTypes) {
        inflater = LayoutInflater.from(context);
        this.mimeTypes = mimeTypes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.row_mime_type, parent, false);
        return new MimeTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MimeTypeViewHolder) holder).itemView.setSelected(selectedPosition == position);
        // LinkedMap.get(int) returns the key at that index and getValue(int) returns its value;
        // for example, position 0 shows the first pair loaded.
        String extension = mimeTypes.get(position);
        String mimeType = mimeTypes.getValue(position);
        ((MimeTypeViewHolder) holder).mimeTypeText.setText(mimeType);
        ((MimeTypeViewHolder) holder).extensionText.setText(extension);
    }

    @Override
    public int getItemCount() {
        return mimeTypes.size();
    }

    public class MimeTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView extensionText;
        public final TextView mimeTypeText;

        public MimeTypeViewHolder(View itemView) {
            super(itemView);
            extensionText = itemView.findViewById(R.id.mime_type_extension);
            mimeTypeText = itemView.findViewById(R.id.mime_type);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Redraw the old and the new selected row.
            int previousItem = selectedPosition;
            MimeTypesAdapter.this.notifyItemChanged(previousItem);
            selectedPosition = getAdapterPosition();
            MimeTypesAdapter.this.notifyItemChanged(selectedPosition);
            if (listener != null) {
                // This is the same position that was just stored, used to look up the key of the
                // clicked row.
                int position = getAdapterPosition();
                // The listener must be the MimeTypesFragment, whose adapter field is read to reach
                // the map.
                MimeTypesFragment fragment = (MimeTypesFragment) listener;
                // The fallback "UNKNOWN" entry cannot be deleted.
                fragment
                        .deleteItem
                        .setEnabled(!fragment.adapter.mimeTypes.get(position).equals("UNKNOWN"));
            }
        }
    }

    public interface MimeTypeSelectionListener {
    }
}
