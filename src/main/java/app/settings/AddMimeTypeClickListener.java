/*
 * Validates an extension-to-MIME-type pair from the add dialog and adds it. The checks run in
 * order: extension format, extension not already mapped, then the MIME type must exist in the
 * MimeTypeRegistry table. The first failure shows its message and leaves the dialog open. On
 * success both values are stored in lowercase at the end of the adapter's ordered map, and the
 * dialog closes.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core.CoreApplication;
import app.settings.adapter.MimeTypesAdapter;

import com.dortadex.webserver.R;
import com.dortadex.webserver.ui.settings.MimeTypesFragment;

import java.util.regex.Pattern;

public final class AddMimeTypeClickListener implements View.OnClickListener {
    private final MimeTypesFragment fragment;
    private final DialogInterface dialog;

    public AddMimeTypeClickListener(MimeTypesFragment fragment, DialogInterface dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        EditText extensionEdit = alertDialog.findViewById(R.id.new_mime_type_extension);
        EditText mimeTypeEdit = alertDialog.findViewById(R.id.new_mime_type);
        TextView extensionError = alertDialog.findViewById(R.id.error_mime_type_extension);
        TextView mimeTypeError = alertDialog.findViewById(R.id.error_mime_type);
        String extension = extensionEdit.getText().toString();
        String mimeType = mimeTypeEdit.getText().toString();
        // Requires a dot followed by 2 to 7 ASCII letters or digits: ".html" and ".MP4" pass,
        // while ".h" and ".tar.gz" fail.
        if (!Pattern.compile("^\\.[0-9a-zA-Z]{2,7}$").matcher(extension).matches()) {
            extensionError.setText(R.string.dialog_error_mime_extension);
            extensionError.setVisibility(View.VISIBLE);
        } else {
            extensionError.setVisibility(View.INVISIBLE);
            // Keys are stored in lowercase, so ".HTML" collides with an existing ".html". The
            // duplicate message reuses the extension error view.
            if (fragment.adapter.mimeTypes.containsKey(extension.toLowerCase())) {
                extensionError.setText(R.string.dialog_error_mime_duplicate);
                extensionError.setVisibility(View.VISIBLE);
            } else {
                mimeTypeError.setVisibility(View.INVISIBLE);
                // Only MIME types present in the registry table are accepted.
                boolean registered;
                // Compares the lowercased type with the MimeType column. Try-with-resources closes
                // the cursor before the count is used.
                try (Cursor cursor = CoreApplication.instance.database.getReadableDatabase()
                        .query("MimeTypeRegistry", null, "MimeType = ?", new String[]{mimeType.toLowerCase()},
                                null, null, null)) {
                    registered = cursor.getCount() > 0;
                }
                if (!registered) {
                    mimeTypeError.setText(R.string.dialog_error_mime_type);
                    mimeTypeError.setVisibility(View.VISIBLE);
                } else {
                    mimeTypeError.setVisibility(View.INVISIBLE);
                    MimeTypesAdapter adapter = fragment.adapter;
                    adapter.mimeTypes.put(extension.toLowerCase(), mimeType.toLowerCase());
                    int size = adapter.mimeTypes.size();
                    // A new key goes to the end of the LinkedMap, so its row index is size - 1.
                    adapter.notifyItemRangeInserted(size - 1, 1);
                    dialog.dismiss();
                }
            }
        }
    }
}
