/*
 * Abstract home screen that shows whether the web server is stopped, running or waiting for a
 * network, with its IP address, URL and Start/Stop buttons; subclasses supply only the URL.
 * onCreateView binds the views, checks both storage permissions and requests any that are missing,
 * subscribes to the shared settings, then calls refreshState. refreshState reads the settings
 * flags, NiMWebServerService.instance and connectivity to pick showStopped, showWaiting,
 * showRunning or a no-permission message. Background polls report connectivity as settings
 * property 3, which the subscription turns into a UI-thread refresh until onDestroyView removes
 * it.
 */
package app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callback.HomeHost;
import app.callback.ServiceStatusSource;
import app.core.CoreApplication;
import app.server.util.NetworkUtils;

import com.dortadex.webserver.MainActivity;
import com.dortadex.webserver.R;
import com.dortadex.webserver.services.NiMWebServerService;

import java.util.ArrayList;

public abstract class HomeFragment extends Fragment implements MainActivity.NavigationCallback, ServiceStatusSource {

    public static final int REQUEST_CODE = 0;

    public TextView urlView;

    public TextView messageView;

    public TextView statusView;

    public Button startButton;

    public Button stopButton;

    public TextView ipAddressView;

    /* Settings callback of the current view, removed with it */
    private Observable.OnPropertyChangedCallback settingsCallback;

    /**
     * Address shown while running; StartClickListener also hands it to the service as the url
     * extra.
     */
    public abstract String getUrl();

    @Override
    public boolean hasValidationErrors() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        // The host must implement HomeHost, or this cast throws ClassCastException; registration
        // repeats on every resume as well as in onAttach.
        if (activity != null) {
            ((HomeHost) activity).attachFragment(this);
        }

    }

    /**
     * With enableStart true, Start is enabled at once; with false, Start keeps its current state
     * and DelayedEnableTask enables it on a new thread about two seconds later. StopClickListener
     * and the settings callback pass false, the first refresh from onCreateView passes true.
     */
    public void showStopped(boolean enableStart) {
        this.ipAddressView.setText(R.string.text_not_available);
        this.statusView.setText(R.string.text_status_stopped);
        Context ctx = this.getContext();
        if (ctx != null) {
            this.statusView.setTextColor(ctx.getColor(R.color.red));
        }

        this.urlView.setText(R.string.text_not_available);
        this.messageView.setText("");
        this.stopButton.setEnabled(false);
        if (enableStart) {
            this.startButton.setEnabled(true);
        } else {
            new Thread(new DelayedEnableTask(this)).start();
        }

    }

    public final void showWaiting() {
        this.ipAddressView.setText(R.string.text_not_available);
        this.statusView.setText(R.string.text_status_waiting);
        Context ctx = this.getContext();
        if (ctx != null) {
            this.statusView.setTextColor(ctx.getColor(R.color.red));
        }

        this.urlView.setText(R.string.text_not_available);
        this.messageView.setText(R.string.message_waiting_connectivity);
        this.startButton.setEnabled(false);
        this.stopButton.setEnabled(false);
    }

    public final void showRunning(String ipAddress, String url) {
        this.ipAddressView.setText(ipAddress);
        this.statusView.setText(R.string.text_status_running);
        Context ctx = this.getContext();
        if (ctx != null) {
            this.statusView.setTextColor(ctx.getColor(R.color.green));
        }

        this.urlView.setText(url);
        this.messageView.setText("");
        this.startButton.setEnabled(false);
        this.stopButton.setEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = this.getActivity();
        if (activity != null) {
            ((HomeHost) activity).attachFragment(this);
        }

    }

    //===========================================================================================================
    //region VIEW
    //===========================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        startButton = view.findViewById(R.id.home_start);
        stopButton = view.findViewById(R.id.home_stop);
        urlView = view.findViewById(R.id.url);
        statusView = view.findViewById(R.id.server_status);
        messageView = view.findViewById(R.id.home_message);
        ipAddressView = view.findViewById(R.id.ip_address);

        startButton.setOnClickListener(new StartClickListener(this));
        stopButton.setOnClickListener(new StopClickListener(this));

        ((MainActivity) getActivity()).navigationCallback = this;

        Log.v("WEBSRV/HomeFragment", getString(R.string.log_requesting_permissions));

        FragmentActivity hostActivity = requireActivity();

        final String permissions []   = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };

        // bit 1: read permission missing, bit 2: write permission missing
        int mask = 0;

        // Names of the denied permissions, in the same order as their mask bits.
        ArrayList<String> missingPermissions = new ArrayList<>();

        int readPermission = hostActivity.checkSelfPermission(permissions[0]);
	
		boolean hasReadPermission = readPermission == PackageManager.PERMISSION_GRANTED;
	
		if(hasReadPermission) {
            Log.v("WEBSRV/PermissionUtils", hostActivity.getString(R.string.permission_read_storage_granted));
        }
		else {
            Log.v("WEBSRV/PermissionUtils", hostActivity.getString(R.string.permission_read_storage_denied));
            // Example: read denied and write granted gives mask 1; both denied gives 3, with both
            // names listed.
            mask += 1;
            missingPermissions.add(permissions[0]);
        }

		int writePermission = hostActivity.checkSelfPermission(permissions[1]);
	
		boolean hasWritePermission = writePermission == PackageManager.PERMISSION_GRANTED;
	
		if(hasWritePermission) {
            Log.v("WEBSRV/PermissionUtils", hostActivity.getString(R.string.permission_write_storage_granted));
        }
        else {
            Log.v("WEBSRV/PermissionUtils", hostActivity.getString(R.string.permission_write_storage_denied));
            mask += 2;
            missingPermissions.add(permissions[1]);
        }

		boolean hasPermissions;
	
		// mask is 0 only when both permissions are granted; it never goes below 0.
		if(mask <= 0) {
            Log.v("WEBSRV/PermissionUtils", hostActivity.getString(R.string.permissions_needed_granted));
            hasPermissions = true;
        }
        else {
            Log.v("WEBSRV/PermissionUtils", String.format(hostActivity.getString(R.string.permissions_requesting), mask));
            String requested []   = new String[missingPermissions.size()];
            missingPermissions.toArray(requested);
            // The mask, 1 to 3, doubles as the request code, so the code itself records which
            // permissions were asked for; it is validated before the request is made.
            hostActivity.validateRequestPermissionsRequestCode(mask);
            hostActivity.requestPermissions(requested, mask);
            // The shared hasStoragePermission flag is left as it was rather than set to false.
            hasPermissions = false;
        }
		
        if(hasPermissions) {
		
            // refreshState depends on this flag. Property 4 announces the change.
            CoreApplication.instance.settings.hasStoragePermission = true;
            CoreApplication.instance.settings.notifyPropertyChanged(4);
	
        }

		// The callback is kept in a field so onDestroyView can remove this same object; every
		// onCreateView registers a new one.
		CoreApplication.instance.settings.addOnPropertyChangedCallback(settingsCallback = new Observable.OnPropertyChangedCallback() {
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Only connectivity changes (property 3) trigger a refresh; other property ids are
                // ignored.
                if (propertyId == 3) {
                    Activity activity = HomeFragment.this.getActivity();
                    if (activity != null) {
                        // Property changes can come from background polling threads, so the
                        // refresh is posted to the UI thread; if the fragment has no activity, the
                        // update is dropped.
                        activity.runOnUiThread(
								new Runnable() {
									public void run() {
										HomeFragment.this.refreshState(false);
									}
								}
						);
                    }
                }

            }
        });
	
		// The host's drawer starts unlocked; refreshState locks it only when storage access is
		// missing.
		HomeHost host = (HomeHost) this.getActivity();
        if (host != null) {
            host.setDrawerLocked(false);
        }

        this.refreshState(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the shared settings would keep the callback, and through it this fragment,
        // and go on refreshing views of a destroyed layout.
        CoreApplication.instance.settings.removeOnPropertyChangedCallback(settingsCallback);
    }
	
	//endregion

    public final void refreshState(boolean enableStart) {
        // Checks run in order: missing permission, then a live service instance, then
        // connectivity. Example: permission granted, no service and no network lead to showWaiting
        // plus a poll thread.
        if (!CoreApplication.instance.settings.hasStoragePermission) {
            this.statusView.setText(R.string.text_not_available);
            this.messageView.setText(R.string.message_no_storage_permission);
            HomeHost host = (HomeHost) this.getActivity();
            if (host != null) {
                host.setDrawerLocked(true);
            }

        } else {
            if (NiMWebServerService.instance != null) {
                // A server whose start waits for the network, and is still waiting, shows the
                // waiting state instead of running.
                if (CoreApplication.instance.settings.waitForNetwork) {
                    // Both flags must be true for the waiting state; otherwise the running state
                    // is shown.
                    if (CoreApplication.instance.settings.networkUnavailable) {
                        Log.v("WEBSRV/HomeFragment", getString(R.string.log_waiting_network));
                        this.showWaiting();
                        return;
                    }
                }

                this.showRunning(NetworkUtils.getLocalIpAddress(), this.getUrl());
            } else if (NetworkUtils.isNetworkConnected()) {
                this.showStopped(enableStart);
            } else {
                this.showWaiting();
                NetworkUtils.logInfo(null, "Server is waiting for network");
                // networkUnavailable is not set here, so this poll thread loops only if that flag
                // is already true; otherwise it returns at once. Every pass through this branch
                // starts a new thread on the same shared instance.
                new Thread(ServerPollTask.instance).start();
            }

        }
    }

}
