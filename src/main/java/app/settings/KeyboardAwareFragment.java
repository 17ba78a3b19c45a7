/*
 * Binds the server settings screen to the shared ServerConfig. onCreateView copies the scalar
 * config fields into switches and text fields, and onPause, when hasValidationErrors() finds
 * nothing, copies them back and persists the config row, the MIME types and the index pages to
 * SQLite. The fragment registers itself with the host activity on attach and on resume so the host
 * can reach it as an ActiveFragmentHolder. While its view exists it keeps a keyboard layout
 * listener on the activity content root and a lifecycle callback on the Application, both released
 * in onDestroyView.
 */
package app.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callback.ActiveFragmentHolder;
import app.callback.HomeHost;
import app.callback.ServiceStatusSource;
import app.core.CoreApplication;
import app.core.ServerConfig;
import app.server.util.PortInputFilter;

import net.yslibrary.android.keyboardvisibilityevent.AutoActivityLifecycleCallback;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardLayoutListener;
import net.yslibrary.android.keyboardvisibilityevent.SimpleUnregistrar;

import com.dortadex.webserver.MainActivity;
import com.dortadex.webserver.R;
import com.dortadex.webserver.services.NiMWebServerService;

import org.apache.commons.collections4.map.LinkedMap;

import java.util.ArrayList;

/**
 * Displays the server settings and writes them back
 * to the global configuration and the database.
 */
@SuppressWarnings("ConstantConditions")
public class KeyboardAwareFragment extends Fragment implements ServiceStatusSource, ActiveFragmentHolder {

    /* Preferences switches */
    public SwitchCompat launchBootSwitch, noCachingSwitch, localhostOnlySwitch;
    public SwitchCompat defaultErrorsSwitch, directoryListingSwitch, serverDetailSwitch;
    public SwitchCompat lastModifiedSwitch, notificationSwitch;

    /* Edit texts */
    public EditText rootPathEdit, portEdit;

    /* Loading flag, cleared once the view has been created */
    public boolean isLoading;

    /* Set by SettingsFragmentHolder while the soft keyboard is open; read by MainActivity.onUserInteraction */
    public boolean hideKeyboardOnInteraction;
    public View focusView;

    /* Keyboard listener and lifecycle callbacks of the current view, released with it */
    private SimpleUnregistrar keyboardUnregistrar;
    /**
     * Registered on the Application rather than the activity, so it outlives this view unless
     * onDestroyView removes it.
     */
    private AutoActivityLifecycleCallback keyboardLifecycleCallbacks;

    /**
     * Both casts assume the host is a MainActivity that implements HomeHost; any other host throws
     * ClassCastException here and in onResume.
     */
    @Override public void onAttach(Context context){ /* Called once the fragment is associated with its activity. */
        super.onAttach(context);

        /* Attempting to register self as active fragment for the activity */
        FragmentActivity fragmentActivity = this.getActivity();
        if(null != fragmentActivity){
            final HomeHost activity = (HomeHost)fragmentActivity;

            activity.attachFragment(this);
            ((MainActivity)activity).activeFragmentHolder = this;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        /* Create switches from inflated layout */
        this.launchBootSwitch = view.findViewById(R.id.launch_boot);
        this.notificationSwitch = view.findViewById(R.id.launch_notification);
        this.rootPathEdit = view.findViewById(R.id.server_root);
        this.localhostOnlySwitch = view.findViewById(R.id.server_localhost_only);
        this.portEdit = view.findViewById(R.id.server_port);
        this.directoryListingSwitch = view.findViewById(R.id.server_directory);
        this.defaultErrorsSwitch = view.findViewById(R.id.server_default_errors);
        final LinearLayout indexPagesPanel = view.findViewById(R.id.server_index_pages);
        final LinearLayout mimeTypesPanel = view.findViewById(R.id.server_mime_types);
        this.noCachingSwitch = view.findViewById(R.id.header_no_caching);
        this.serverDetailSwitch = view.findViewById(R.id.header_server_detail);
        this.lastModifiedSwitch = view.findViewById(R.id.header_last_modified);

        /* Setup input filter and listeners */
        this.portEdit.setFilters(new InputFilter[]{ new PortInputFilter(1, 65535) });
        // The filter above limits the port to 1..65535, and hasValidationErrors() also rejects
        // anything up to 1024.
        this.rootPathEdit.setOnClickListener(new ChooseDirectoryListener(this));
        this.rootPathEdit.setOnLongClickListener(new ShowKeyboardLongClickListener(this));
        indexPagesPanel.setOnClickListener(new NavIndexPagesListener(this));
        mimeTypesPanel.setOnClickListener(new NavMimeTypesListener(this));

        /* Update controls with app config */
        final ServerConfig config = CoreApplication.instance.config;
        // Each field set here is read back in onPause, so a new setting needs a line in both
        // places and a column in the database update.
        this.launchBootSwitch.setChecked(config.launchAtBoot);
        this.notificationSwitch.setChecked(config.channelNotification);
        this.rootPathEdit.setText(config.rootPath);
        this.localhostOnlySwitch.setChecked(config.localHostOnly);
        // The port is shown as decimal text; onPause parses this same text back into an int.
        this.portEdit.setText(String.valueOf(config.portNumber));
        this.directoryListingSwitch.setChecked(config.listDirectories);
        this.defaultErrorsSwitch.setChecked(config.useDefaultErrors);
        this.noCachingSwitch.setChecked(config.noCaching);
        this.serverDetailSwitch.setChecked(config.showServerDetail);
        this.lastModifiedSwitch.setChecked(config.showLastModified);

        /* Register keyboard listener on the activity's content root. */
        final Activity activity = this.getActivity();
        if(null != activity){
            ((HomeHost)activity).setDrawerLocked(true); /* Lock the host's drawer. */

            final SettingsFragmentHolder visibilityListener = new SettingsFragmentHolder(this);
            final Window window = activity.getWindow();
            // The keyboard listener detects the keyboard through layout changes, so a window that
            // never resizes is rejected with an exception instead of silently never reporting.
            if((window.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING){
                throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
            }

            final ViewGroup activityRoot = activity.findViewById(android.R.id.content);
            // The first child of android.R.id.content is the activity's own layout root, and its
            // global layout events fire when the keyboard resizes the window.
            final View contentRoot = activityRoot.getChildAt(0);
            final KeyboardLayoutListener listener = new KeyboardLayoutListener(activity, visibilityListener);

            /* Add the listener to the OnGlobalLayout event of the content root. */
            contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            // Kept so onDestroyView can remove the listener; without it each recreated view would
            // add another listener to the same tree.
            keyboardUnregistrar = new SimpleUnregistrar(activity, listener);

            /* Register lifecycle callbacks for the activity. */
            keyboardLifecycleCallbacks = new AutoActivityLifecycleCallback(keyboardUnregistrar, activity);
            activity.getApplication().registerActivityLifecycleCallbacks(keyboardLifecycleCallbacks);
        }

        /* Initialisation complete. */
        this.isLoading = false;
        return view;
    }

    @Override public void onDestroyView(){
        super.onDestroyView();
        // The field stays null when there was no activity during onCreateView, and in that case
        // there is nothing to release.
        if(null != keyboardUnregistrar){
            keyboardUnregistrar.unregister();
            requireActivity().getApplication().unregisterActivityLifecycleCallbacks(keyboardLifecycleCallbacks);
        }
    }

    /**
     * Saves only when hasValidationErrors() returns false. Config fields are updated in memory first
     * and then persisted in three independent steps, each with its own failure toast.
     */
    @Override public void onPause(){
        super.onPause();

        /* Save settings if the input is valid */
        if(!hasValidationErrors()){
            final ServerConfig config = CoreApplication.instance.config;

            // Cannot throw here, because hasValidationErrors() only returns false when this same
            // text parsed to a value above 1024.
            final int port = Integer.parseInt(portEdit.getText().toString());
            if(config.portNumber != port){
                if(NiMWebServerService.instance != null){
                    @SuppressWarnings("ConstantConditions") final Context context = this.getContext();
                    if(null != context){ Toast.makeText(context, R.string.toast_port_change, Toast.LENGTH_LONG).show(); }
                }
            }

            config.launchAtBoot = launchBootSwitch.isChecked();

            /* Notification setting changed on Android O or later */
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if((notificationSwitch.isChecked() != config.channelNotification)){
                    config.channelNotification = notificationSwitch.isChecked();
                    NiMWebServerService.createNotificationChannel(
                             CoreApplication.instance.appContext.getString(R.string.channel_id),
                             CoreApplication.instance.appContext.getString(R.string.channel_name)
                    );
                }
            }

            config.channelNotification = notificationSwitch.isChecked();
            String rootPath = rootPathEdit.getText().toString();
            // Only one trailing slash is removed: "/sdcard/www/" becomes "/sdcard/www", and
            // resolveInRoot later builds paths from this value.
            if(rootPath.endsWith("/")){ rootPath = rootPath.substring(0, rootPath.length() - 1); /* Remove slash at end of root path */ }
            config.rootPath = rootPath;

            config.localHostOnly = localhostOnlySwitch.isChecked();
            config.portNumber = port;
            config.listDirectories = directoryListingSwitch.isChecked();
            config.useDefaultErrors = defaultErrorsSwitch.isChecked();
            config.noCaching = noCachingSwitch.isChecked();
            config.showServerDetail = serverDetailSwitch.isChecked();
            config.showLastModified = lastModifiedSwitch.isChecked();

            /* Update config in database */
            boolean success;
            final SQLiteOpenHelper db = CoreApplication.instance.database;

            final SQLiteDatabase configDatabase = db.getWritableDatabase();
            final ContentValues configValues = new ContentValues();
            configValues.put("LaunchAtBoot", config.launchAtBoot);
            configValues.put("RootPath", config.rootPath);
            configValues.put("PortNumber", config.portNumber);
            configValues.put("ListDirectories", config.listDirectories);
            configValues.put("UseDefaultErrors", config.useDefaultErrors);
            configValues.put("NoCaching", config.noCaching);
            configValues.put("ShowServerDetail", config.showServerDetail);
            configValues.put("ShowLastModified", config.showLastModified);
            configValues.put("ChannelNotification", config.channelNotification);
            configValues.put("LocalHostOnly", config.localHostOnly);
            // Only the row with ID 1 is updated; success means exactly one row changed, so a
            // missing row yields 0 and the failure toast.
            success = configDatabase.update("Config", configValues, "ID = ?", new String[]{ "1" }) == 1;

            if (!success) {
                // config.context is used here rather than the fragment's context, so this toast
                // does not depend on the fragment still being attached.
                Toast.makeText(config.context, R.string.toast_failed_save_config, Toast.LENGTH_SHORT).show();
            }

            /* Update MIME Types */
            final LinkedMap<String, String> mimeTypes = config.mimeTypes;
            final SQLiteDatabase mimeDatabase = db.getWritableDatabase();
            try {
                mimeDatabase.beginTransaction();
                // Deleting and reinserting inside one transaction means that if an exception skips
                // setTransactionSuccessful, endTransaction rolls back and the old rows remain.
                mimeDatabase.execSQL("DELETE FROM `MimeTypes`");
                final ContentValues values = new ContentValues();
                for (int index = 0; index < mimeTypes.size(); index++) {
                    values.clear();
                    // LinkedMap keeps insertion order; get(index) returns the key (the extension)
                    // and getValue(index) returns the mapped MIME type.
                    values.put("Extension", mimeTypes.get(index));
                    values.put("MimeType", mimeTypes.getValue(index));
                    mimeDatabase.insert("MimeTypes", null, values);
                }
                mimeDatabase.setTransactionSuccessful();
                // Reset here because the config row step may have set success to false, and each
                // of the three steps reports its own result.
                success = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            } finally {
                mimeDatabase.endTransaction();
            }
            if (!success) {
                Toast.makeText(config.context, R.string.toast_failed_save_mimetypes, Toast.LENGTH_SHORT).show();
            }

            /* Update Index Pages */
            final ArrayList<String> indexPages = config.indexPages;
            final SQLiteDatabase indexDatabase = db.getWritableDatabase();
            try {
                indexDatabase.beginTransaction();
                // Same pattern as the MIME types: the table is cleared and refilled from
                // config.indexPages in list order, all within one transaction.
                indexDatabase.execSQL("DELETE FROM `IndexPages`");
                final ContentValues values = new ContentValues();
                for (int index = 0; index < indexPages.size(); index++) {
                    values.clear();
                    values.put("Page", indexPages.get(index));
                    indexDatabase.insert("IndexPages", null, values);
                }
                indexDatabase.setTransactionSuccessful();
                success = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            } finally {
                indexDatabase.endTransaction();
            }
            if (!success) {
                Toast.makeText(config.context, R.string.toast_failed_save_indexpages, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override public void onResume(){
        super.onResume();

        /* Register this fragment with its parent. */
        final FragmentActivity fragmentActivity = this.getActivity();
        if(null != fragmentActivity){
            final HomeHost activity = (HomeHost)fragmentActivity;
            activity.attachFragment(this);

            ((MainActivity)activity).activeFragmentHolder = this;
        }
    }


    /**
     * Returns true when input is invalid and sets an error on each offending field. Both checks
     * always run, so both errors can show. Empty or non-numeric port text counts as port 0 and
     * gets the port error, so nothing is saved.
     */
    @Override public boolean hasValidationErrors(){
        boolean hasErrors = false;

        /* Check port number is above the reserved range */
        int port = 0;
        try {
            port = Integer.parseInt(portEdit.getText().toString());
        } catch (NumberFormatException ignored) {
        }
        // Worked cases: "80" and "1024" fail, "1025" passes; empty text or a number too big for an
        // int falls back to 0 from the catch above and fails.
        if(port <= 1024){
            portEdit.setError(getString(R.string.error_port_number));
            // Focus moves to the port field so its error shows; the root path check below still
            // runs and can add its own error.
            portEdit.requestFocus();

            hasErrors = true;
        }

        /* Check root path is not the storage root */
        if(rootPathEdit.getText().toString().equals("/emulated/storage/0") ||
           rootPathEdit.getText().toString().equals("/storage/emulated/0") ||
           rootPathEdit.getText().toString().equals("/storage/emulated/0/")){
            rootPathEdit.setError(getString(R.string.error_document_root));
            @SuppressWarnings("ConstantConditions") final Context context = this.getContext();
            if(null != context){
                // A toast as well as the field error, so the message is seen even when focus went
                // to the port field above.
                Toast.makeText(context, R.string.error_document_root, Toast.LENGTH_LONG).show();
            }
            hasErrors = true;
        }

        return hasErrors;
    }
}
