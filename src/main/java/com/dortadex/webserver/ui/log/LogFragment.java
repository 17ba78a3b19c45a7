/*
 * Shows the application log in an EditText. onCreateView fills it with the stored messages and
 * registers a settings callback that appends the newest message each time property id 2 changes.
 * onDestroyView removes that callback, so only the current view receives new lines. The three
 * buttons hand clearing, starting or stopping, and exporting to listener objects, and the
 * selection menu is reduced to a single copy entry.
 */
package com.dortadex.webserver.ui.log;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.databinding.Observable;

import app.callback.HomeHost;
import app.callback.ServiceStatusSource;
import app.core.CoreApplication;
import app.log.listeners.ClearLogListener;
import app.log.listeners.ExportLogListener;
import app.log.listeners.ToggleLogListener;

import com.dortadex.webserver.R;

import java.util.List;

public class LogFragment extends Fragment implements ServiceStatusSource {
    /**
     * Public field, set in onCreateView, holding the text widget that log lines are appended to.
     */
    public EditText logView;

    /* Settings callback of the current view, removed with it */
    private Observable.OnPropertyChangedCallback logCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity host = getActivity();
        // The host activity must implement HomeHost, otherwise the cast throws ClassCastException.
        if (host != null) ((HomeHost) host).attachFragment(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_log, container, false);

        // action button
        logView = view.findViewById(R.id.log_edittext);
        Button logClear = view.findViewById(R.id.log_clear);
        Button logStartStop = view.findViewById(R.id.log_start_stop);
        Button logSave = view.findViewById(R.id.log_save);

        // fill log
        for (String message : CoreApplication.instance.settings.logMessages) {
            // Each stored message is written on its own line.
            this.logView.append(message + System.lineSeparator());
        }
        // The callback is kept in a field so onDestroyView can remove exactly this instance; each
        // new view replaces it.
        CoreApplication.instance.settings.addOnPropertyChangedCallback(logCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // property id of the log message list
                if (propertyId == 2) {
                    // Only the last entry is appended for each notification, and the list must be
                    // non-empty here, since index size - 1 is read.
                    List<String> messages = CoreApplication.instance.settings.logMessages;
                    LogFragment.this.logView.append(
                        messages.get(messages.size() - 1) + System.lineSeparator());
                }
            }
        });

        // start/stop button
        if (CoreApplication.instance.loggingEnabled) {
            // When logging is already enabled the button shows the stop label; otherwise the
            // layout's own text stays.
            logStartStop.setText(R.string.button_stop);
        }

        // copy support on log
        this.logView.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                // Returning true allows the selection action mode to start.
                return true;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return true;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                try {
                    // The copy item's title is saved before the menu is cleared, then re-added
                    // under the same id. If no copy item exists, findItem returns null and the
                    // exception is thrown before clear, so the menu stays unchanged.
                    CharSequence copyTitle = menu.findItem(android.R.id.copy).getTitle();
                    menu.clear();
                    menu.add(0, android.R.id.copy, 0, copyTitle);
                } catch (Exception ignored) {
                }
                return true;
            }
        });

        // event
        logClear.setOnClickListener(new ClearLogListener(this));
        logStartStop.setOnClickListener(new ToggleLogListener(this, logStartStop));
        logSave.setOnClickListener(new ExportLogListener(this));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without removal, the settings object would keep this fragment and its destroyed view
        // referenced and keep appending to it.
        CoreApplication.instance.settings.removeOnPropertyChangedCallback(logCallback);
    }

    @Override
    public boolean hasValidationErrors() {
        // Always reports no validation errors.
        return false;
    }
}
