/*
 * Turns a list of File objects into picker rows that show a name, an icon, a readable size and a
 * modification date, and tracks which rows are selected. Selection is keyed by each file's
 * hashCode, the same value getItemId returns, so toggleSelection and getView agree on which rows
 * are selected. Selected rows get a multiply tint on the background of their root view, and
 * notifyDataSetChanged redraws them after each toggle.
 */
package app.file.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.filechooser.FileListStyles;

import com.dortadex.webserver.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

/**
 * Simple Implementation of a {@link android.widget.ArrayAdapter} for a File picker. This Adapter
 * needs a row layout having these four elements:
 * <ul>
 *     <li>A TextView with id text</li>
 *     <li>A TextView with id txt_size</li>
 *     <li>A TextView with id txt_date</li>
 *     <li>A Container with id root</li>
 * </ul>
 */
public class FileListAdapter extends ArrayAdapter<File> {

    public Drawable folderIcon;
    public Drawable fileIcon;

    public SparseArray<File> selectedItems;
    public Stack<Integer> positionStack;

    public SimpleDateFormat dateFormat;

    public PorterDuffColorFilter tintFilter;

    @SuppressWarnings("deprecation")
    public FileListAdapter(Context context, String initialFolder) {
        // The item list starts empty. The base adapter fills R.id.text from the item's toString
        // before getView overwrites it with the file name.
        super(context, R.layout.li_row_textview, R.id.text, new ArrayList<>());

        this.folderIcon = null;
        this.fileIcon = null;
        this.selectedItems = new SparseArray<>();
        this.positionStack = new Stack<>();
        this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if (this.folderIcon == null) this.folderIcon = getContext().getDrawable(R.drawable.ic_folder);
        if (this.fileIcon == null) this.fileIcon = getContext().getDrawable(R.drawable.ic_file);

        // row background tint used for selected items
        TypedArray a = getContext().obtainStyledAttributes(FileListStyles.attrs);
        // Index 18 of FileListStyles.attrs supplies the selection tint, and the
        // li_row_background_tint resource color is used when the theme leaves it unset.
        int tintColor = a.getColor(18, this.getContext().getResources().getColor(R.color.li_row_background_tint));
        a.recycle();

        this.tintFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Flips one row's membership in selectedItems under its hash key: an absent key is added and a
     * present one removed. The redraw then lets getView apply or clear the tint.
     */
    public void toggleSelection(int position){
        int itemId = (int) getItemId(position);

        if(selectedItems.get(itemId, null) == null)
            selectedItems.append(itemId, getItem(position));
        else
            selectedItems.delete(itemId);

        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // getItem throws for a position past the list. An out-of-range position then yields the
        // first item's hash, and an empty list yields 0.
        try{ return getItem(position).hashCode(); }
        catch (IndexOutOfBoundsException e) {}

        // -- fall back to the first item if the
        // -- position is out of range

        try{ return getItem(0).hashCode(); }
        catch (IndexOutOfBoundsException e) {}

        return 0;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File file = getItem(position);

        if (file == null) return super.getView(position, convertView, parent);


        // Uses the same key toggleSelection stores, because getItemId returns file.hashCode().
        boolean tint = selectedItems.get(file.hashCode(), null) != null;

        ViewGroup row = (ViewGroup) super.getView(position, convertView, parent);

        TextView tv_filename = row.findViewById(R.id.text);
        TextView tv_filesize = row.findViewById(R.id.txt_size);
        TextView tv_filedate = row.findViewById(R.id.txt_date);

        Drawable icon;
        // Visibility is reset first because a recycled row may still be GONE from a directory that
        // had no timestamp.
        tv_filedate.setVisibility(View.VISIBLE);
        tv_filename.setText(file.getName());

        if (file.isDirectory()) {
            // Each row gets its own drawable from the constant state, so a color filter set on one
            // row does not change the shared icon.
            icon = folderIcon.getConstantState().newDrawable();
            tv_filesize.setText("");
            if(file.lastModified() != 0) {
                tv_filedate.setText(dateFormat.format(new Date(file.lastModified())));
            } else tv_filedate.setVisibility(View.GONE);
        } else {
            icon = fileIcon.getConstantState().newDrawable();

            long length = file.length();
            String size = " B";

            DecimalFormat formatter =  new DecimalFormat("###.#");

            float fileSize = length;

            // Units step up only when the value exceeds 1024. 1024 bytes stays "1024 B", while
            // 1536 becomes 1.5 and shows "1.5 KB", with ###.# keeping at most one decimal.
            if(length > 1024) {

                fileSize = (float) length / 1024;
                size = " KB";
                if(fileSize > 1024) {
                    fileSize /= 1024;
                    size = " MB";
                    if(fileSize > 1024) {
                        fileSize /= 1024;
                        size = " GB";
                    }
                }

            }

            tv_filesize.setText(formatter.format(fileSize) + size);
            tv_filedate.setText(dateFormat.format(new Date(file.lastModified())));
        }

        if (file.isHidden()) {
            // Hidden files get a partly transparent white overlay on their icon. mutate keeps that
            // filter on this row's drawable only.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(0x80FFFFFF, PorterDuff.Mode.SRC_ATOP);
            icon.mutate().setColorFilter(colorFilter);
        }

        tv_filename.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        View rowTinted = row.findViewById(R.id.root);

        // A default background makes getBackground non-null before filtering. The filter is
        // cleared explicitly because a recycled row may still carry the tint.
        if (rowTinted.getBackground() == null) rowTinted.setBackgroundResource(R.color.li_row_background);
        if (!tint) {
            rowTinted.getBackground().clearColorFilter();
        } else {
            rowTinted.getBackground().setColorFilter(tintFilter);
        }

        return row;
    }


    @Override
    public boolean isEmpty() {
        // A list whose only row is a ParentDirectoryFile also reports empty.
        return getCount() == 0 || (getCount() == 1 && getItem(0) instanceof ParentDirectoryFile);
    }
}
