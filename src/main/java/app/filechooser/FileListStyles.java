/*
 * The array is filled once when the class loads; the other eighteen slots stay zero.
 */
package app.filechooser;

import com.dortadex.webserver.R;

/**
 * Theme attributes of the directory list, read by FileListAdapter; only index 18, the selected-row
 * tint, is set.
 */
public final class FileListStyles {

    public static final int[] attrs = new int[19];

    static {
        attrs[18] = R.attr.fileListItemSelectedTint;
    }
}
