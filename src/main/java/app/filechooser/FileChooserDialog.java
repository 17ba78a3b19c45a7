/*
 * Shows one folder at a time in a ListView inside an AlertDialog, with selectedFile as the single
 * record of which folder is shown. Callers set the public fields or use setFilter and
 * setStartFolder, then call build before show, since build creates the adapter, list and dialog
 * that show and list use. Tapping a folder pushes its row position on the adapter's positionStack
 * and relists; tapping the parent entry pops that position to put the list back where it was.
 */
package app.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.file.ui.FileListAdapter;
import app.file.ui.ParentDirectoryFile;

import com.dortadex.webserver.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * A dialog that lists a folder's entries, opens a folder on tap, goes back up through the parent
 * entry, and hands the folder it shows to the chosen listener on OK.
 */
public class FileChooserDialog {

    public final Context context;
    public FileChosenListener fileChosenListener;
    public int titleRes = R.string.chooser_title;
    public int okRes = R.string.chooser_ok;
    public int cancelRes = R.string.chooser_cancel;
    public FileFilter filter = new HiddenFileFilter(false);
    /** The folder on show, handed to the listener on OK. */
    public File selectedFile = Environment.getExternalStorageDirectory();
    /** The list position to restore after going up. */
    public int selectedPosition;
    public FileListAdapter adapter;
    public ListView listView;
    public AlertDialog dialog;

    public FileChooserDialog(Context context) {
        this.context = context;
    }

    public void setFilter(boolean directoriesOnly, boolean showHidden) {
        filter = directoriesOnly ? new DirectoryFileFilter(showHidden) : new HiddenFileFilter(showHidden);
    }

    public void setStartFolder(String path) {
        selectedFile = new File(path);
    }

    public void build() {
        adapter = new FileListAdapter(context, selectedFile.getAbsolutePath());
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ChooserViewHolder(this));
        // Filled before the dialog exists, so the first show already has rows; the filter is read
        // on every refill, so setFilter after build only applies from the next one.
        list();
        dialog = new AlertDialog.Builder(context).setTitle(titleRes).setView(listView)
                .setPositiveButton(okRes, new ConfirmClickListener(this))
                .setNegativeButton(cancelRes, null).create();
    }

    public void show() {
        dialog.show();
    }

    /** Fills the list with the parent entry, then the shown folder's entries sorted by name. */
    public void list() {
        adapter.clear();
        // The root folder has no parent, so no ".." row appears there.
        File parent = selectedFile.getParentFile();
        if (parent != null) {
            adapter.add(new ParentDirectoryFile(parent.getAbsolutePath()));
        }
        // listFiles gives null when the folder cannot be read or is not a folder, leaving only the
        // ".." row.
        File[] files = selectedFile.listFiles(filter);
        if (files != null) {
            Arrays.sort(files, NameComparator.INSTANCE);
            adapter.addAll(files);
        }
    }

    /** Handles taps on the list's rows. */
    public static final class ChooserViewHolder implements AdapterView.OnItemClickListener {

        public final FileChooserDialog chooser;

        public ChooserViewHolder(FileChooserDialog chooser) {
            this.chooser = chooser;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = chooser.adapter.getItem(position);
            if (file instanceof ParentDirectoryFile) {
                // A plain File replaces the ".." entry, so the shown folder reports its real name
                // and directory state.
                chooser.selectedFile = new File(file.getPath());
                // The stack is empty when nothing was pushed on the way down, for example when
                // going up from the start folder itself, so position 0 is used.
                chooser.selectedPosition = chooser.adapter.positionStack.isEmpty() ? 0 : chooser.adapter.positionStack.pop();
                chooser.list();
                chooser.listView.post(new RestoreSelectionRunnable(chooser));
            } else if (file.isDirectory()) {
                chooser.adapter.positionStack.push(position);
                chooser.selectedFile = file;
                chooser.list();
                chooser.listView.post(new ListResetRunnable(this));
            }
        }
    }

    public interface FileChosenListener {
        void onFileChosen(String path, File file);
    }

    public interface DismissListener {
    }

    public interface SelectionListener {
    }
}
