/*
 * Shows the index page names as a RecyclerView list in which one row at a time can be selected.
 * Clicking a row records its position, redraws the previous and the new row so their selected
 * state is rebound, and enables the delete control of the listening fragment.
 */
package app.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.settings.IndexPagesFragment;

import java.util.List;

public class IndexPagesAdapter extends RecyclerView.Adapter {

    /**
     * -1 means that no row is selected.
     */
    public int selectedPosition = -1;
    public final LayoutInflater inflater;
    /**
     * Holds the list passed in rather than a copy, so changes made to it show once the adapter is
     * notified.
     */
    public final List<String> pages;
    public PageSelectionListener listener;

    public IndexPagesAdapter(Context context, List<String> pages) {
        inflater = LayoutInflater.from(context);
        this.pages = pages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.row_index_page, parent, false);
        return new PageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PageViewHolder) holder).itemView.setSelected(selectedPosition == position);
        String page = pages.get(position);
        ((PageViewHolder) holder).pageText.setText(page);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView pageText;

        public PageViewHolder(View itemView) {
            super(itemView);
            pageText = itemView.findViewById(R.id.index_page);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Redraw the old and the new selected row.
            int previousItem = selectedPosition;
            IndexPagesAdapter.this.notifyItemChanged(previousItem);
            // Updated only after the old row is notified, so the previous position is redrawn as
            // unselected.
            selectedPosition = getAdapterPosition();
            IndexPagesAdapter.this.notifyItemChanged(selectedPosition);
            // The listener is expected to be an IndexPagesFragment, and the cast gives direct
            // access to its delete control.
            if (listener != null) {
                ((IndexPagesFragment)listener).deleteItem.setEnabled(true);
            }
        }
    }

    public interface PageSelectionListener {
    }
}
