/*
 * Walks the index page and MIME type lists under settings: opening each panel from the settings
 * screen, adding rows through the add dialog with its validation errors, deleting a selected row,
 * and checking after leaving settings that the database holds the same rows in the same order.
 * Helpers read rows out of the RecyclerView and the latest AlertDialog, and read one column of a
 * table straight from the app's database.
 */
package com.dortadex.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dortadex.webserver.ui.settings.IndexPagesFragment;
import com.dortadex.webserver.ui.settings.MimeTypesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.CoreApplication;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends TestSupport {

    private void openPanel(int id) {
        grantStorage();
        launch();
        openSettings().requireView().findViewById(id).performClick();
        idle();
    }

    private Menu menu() {
        return ((Toolbar) activity.get().findViewById(R.id.toolbar)).getMenu();
    }

    private void tapMenu(int id) {
        menu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The list is scrolled, measured and laid out at a fixed 1080 by 1920 before the lookup, so a
     * view holder is bound for that position; findViewHolderForAdapterPosition gives null for a
     * row that has none.
     */
    private View row(int recyclerId, int position) {
        RecyclerView recycler = activity.get().findViewById(recyclerId);
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * edits and texts pair up by index; the positive button is pressed once after all fields are
     * filled, and a rejected entry leaves the same dialog open for the next submit.
     */
    private static void submit(int[] edits, String... texts) {
        for (int i = 0; i < edits.length; i++) {
            ((EditText) dialog().findViewById(edits[i])).setText(texts[i]);
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void addPage(String page) {
        submit(new int[]{R.id.new_index_page}, page);
    }

    private static void addType(String extension, String type) {
        submit(new int[]{R.id.new_mime_type_extension, R.id.new_mime_type}, extension, type);
    }

    private String text(int recyclerId, int position, int id) {
        return ((TextView) row(recyclerId, position).findViewById(id)).getText().toString();
    }

    private static TextView view(int id) {
        return dialog().findViewById(id);
    }

    /**
     * Fails unless the dialog is still open and the error view is visible, then returns the error
     * text.
     */
    private static String error(int id) {
        assertTrue(dialog().isShowing());
        assertEquals(View.VISIBLE, view(id).getVisibility());
        return view(id).getText().toString();
    }

    /**
     * Rows come back in the table's storage order, with no ORDER BY; the MIME test relies on two
     * such reads lining up row for row.
     */
    private static List<String> column(String table, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = CoreApplication.instance.database.getReadableDatabase()
                .query(table, new String[]{column}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    @Test
    public void indexPagesAreAddedDeletedAndSaved() {
        openPanel(R.id.server_index_pages);
        IndexPagesFragment fragment = (IndexPagesFragment) activity.get().currentFragment;
        assertEquals(Arrays.asList("index.html", "index.htm"), fragment.adapter.pages);
        assertEquals("index.htm", text(R.id.index_pages_recycler, 1, R.id.index_page));

        tapMenu(R.id.action_index_page_add);
        addPage("index.html");
        // A page already in the list is refused and the dialog stays open.
        assertEquals(app.getString(R.string.dialog_error_index_duplicate), error(R.id.error_index_page));
        addPage("home.html");
        assertFalse(dialog().isShowing());
        assertEquals(3, fragment.adapter.getItemCount());
        assertEquals("home.html", text(R.id.index_pages_recycler, 2, R.id.index_page));

        // Delete is off until a row is selected, and off again once the selected row is gone.
        assertFalse(menu().findItem(R.id.action_index_page_delete).isEnabled());
        row(R.id.index_pages_recycler, 0).performClick();
        assertTrue(menu().findItem(R.id.action_index_page_delete).isEnabled());
        tapMenu(R.id.action_index_page_delete);
        assertEquals(Arrays.asList("index.htm", "home.html"), fragment.adapter.pages);
        assertFalse(menu().findItem(R.id.action_index_page_delete).isEnabled());

        // The first back leaves the panel and the second leaves settings, after which the pages
        // are in the database.
        back();
        back();
        assertEquals(Arrays.asList("index.htm", "home.html"), column("IndexPages", "Page"));
    }

    @Test
    public void mimeTypesAreCheckedAddedDeletedAndSaved() {
        openPanel(R.id.server_mime_types);
        MimeTypesFragment fragment = (MimeTypesFragment) activity.get().currentFragment;
        assertEquals(column("MimeTypes", "Extension"), fragment.adapter.mimeTypes.asList());
        assertEquals(".html", text(R.id.mime_types_recycler, 0, R.id.mime_type_extension));
        assertEquals("text/html", text(R.id.mime_types_recycler, 0, R.id.mime_type));
        int unknown = fragment.adapter.mimeTypes.indexOf("UNKNOWN");

        tapMenu(R.id.action_mime_type_add);
        addType("webp", "image/webp");
        // An extension without the leading dot is refused.
        assertEquals(app.getString(R.string.dialog_error_mime_extension), error(R.id.error_mime_type_extension));
        addType(".HTML", "text/html");
        // .HTML clashes with the existing .html, so duplicates are found regardless of case.
        assertEquals(app.getString(R.string.dialog_error_mime_duplicate), error(R.id.error_mime_type_extension));
        addType(".webp", "image/unknown");
        // Once the extension is valid its error is hidden, as INVISIBLE rather than GONE, and
        // image/unknown is refused as a type.
        assertEquals(View.INVISIBLE, view(R.id.error_mime_type_extension).getVisibility());
        assertEquals(app.getString(R.string.dialog_error_mime_type), error(R.id.error_mime_type));
        // Mixed case is accepted and stored in lower case, as the row checks below show; the new
        // row is appended last.
        addType(".WebP", "Image/WebP");
        assertFalse(dialog().isShowing());
        int webp = fragment.adapter.getItemCount() - 1;
        assertEquals(".webp", text(R.id.mime_types_recycler, webp, R.id.mime_type_extension));
        assertEquals("image/webp", text(R.id.mime_types_recycler, webp, R.id.mime_type));

        // Selecting the UNKNOWN row leaves delete disabled, so the fallback type cannot be
        // removed.
        row(R.id.mime_types_recycler, unknown).performClick();
        assertFalse(menu().findItem(R.id.action_mime_type_delete).isEnabled());
        // Row 2 is .css, the third default after .html and .htm.
        row(R.id.mime_types_recycler, 2).performClick();
        assertTrue(menu().findItem(R.id.action_mime_type_delete).isEnabled());
        tapMenu(R.id.action_mime_type_delete);
        assertFalse(fragment.adapter.mimeTypes.containsKey(".css"));
        assertFalse(menu().findItem(R.id.action_mime_type_delete).isEnabled());

        back();
        back();
        List<String> extensions = column("MimeTypes", "Extension");
        assertEquals(fragment.adapter.mimeTypes.asList(), extensions);
        assertFalse(extensions.contains(".css"));
        assertEquals("image/webp", column("MimeTypes", "MimeType").get(extensions.indexOf(".webp")));
    }
}
