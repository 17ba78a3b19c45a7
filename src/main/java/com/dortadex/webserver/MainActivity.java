/*
 * Hosts the toolbar and navigation drawer and wires them to the nav host's NavController. It
 * blocks back and up navigation while the current fragment reports validation errors. Fragments
 * register through attachFragment, and the back, up, permission and interaction handlers cast the
 * shared fields to fragment types, so those fields must be set before such events arrive. Storage
 * permission results update the application settings and then refresh the home fragment's state.
 */
package com.dortadex.webserver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.callback.ActiveFragmentHolder;
import app.callback.HomeHost;
import app.callback.ServiceStatusSource;
import app.core.CoreApplication;
import app.settings.KeyboardAwareFragment;
import app.ui.home.HomeFragment;


import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements HomeHost {

    public DrawerLayout drawerLayout;
    public AppBarConfiguration appBarConfig;
    public MainActivity.NavigationCallback navigationCallback;
    public Fragment currentFragment;
    public ActiveFragmentHolder activeFragmentHolder;

    @Override
    public void attachFragment(Fragment fragment){
        // The fragment stored here is cast to ServiceStatusSource by the back and up handlers.
        this.currentFragment = fragment;
    }

    @Override
    public void setDrawerLocked(boolean locked) {
        // Locked keeps the drawer closed and ignores the swipe gesture, while unlocked restores
        // normal opening.
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onBackPressed(){
        // currentFragment must already be attached and implement ServiceStatusSource, or this cast
        // fails. While it reports validation errors, back is swallowed and a toast is shown.
        if(((ServiceStatusSource) this.currentFragment).hasValidationErrors()) {
            Toast.makeText(this, R.string.toast_validation_errors, Toast.LENGTH_SHORT).show();
        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("APP/MainActivity", getString(R.string.log_load_preferences));

        // The activity registers itself and loads the config before setContentView, so the layout
        // and its fragments are created after the config is loaded.
        CoreApplication.instance.currentActivity = this;
        CoreApplication.instance.config.load();

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Only nav_home is a top-level destination, so it shows the drawer toggle while every
        // other destination shows an up arrow.
        appBarConfig = new AppBarConfiguration.Builder(R.id.nav_home).setOpenableLayout(drawerLayout).build();
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Fails at once if the layout has no nav host fragment, rather than on the cast below.
        Objects.requireNonNull(navHostFragment);
        NavController navController = ((NavHostFragment) navHostFragment).getNavController();

        // -- add listeners for
        // -- navigation actions

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig);
        // A drawer item click navigates to the destination whose id matches the item.
        NavigationUI.setupWithNavController(navigationView, navController);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Same guard as back press. Up is refused while the current fragment reports
        // validation errors.
        if(((ServiceStatusSource) this.currentFragment).hasValidationErrors()) {
            Toast.makeText(this, R.string.toast_validation_errors, Toast.LENGTH_SHORT).show();
            // Returning false reports that up was not handled, so the user stays on the current
            // screen.
            return false;
        }

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Falls back to the default up behavior when the controller has nothing to navigate up to.
        return NavigationUI.navigateUp(navController, appBarConfig) || super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty arrays arrive when the permission dialog was interrupted, so there are no results
        // to read.
        if(permissions.length == 0) {
            Log.v("APP/MainActivity", getString(R.string.log_empty_permission_request));
            return;
        }

        List<String> permissionList = java.util.Arrays.asList(permissions);

        Log.v("APP/MainActivity", getString(R.string.log_handling_permissions));

        // Bit 1 of the request code covers read storage and bit 2 covers write, so a code of 3
        // checks both. The requested permission must appear in permissions, because grantResults is
        // indexed by its position.
        if((requestCode & 1) == 1) {
            // With code 3 and read denied, the method returns here before the write check and
            // leaves hasStoragePermission unchanged.
            if (grantResults[permissionList.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE)] == PackageManager.PERMISSION_DENIED) {
                Log.v("APP/MainActivity", getString(R.string.log_permission_denied_read_storage));
                ((HomeFragment) this.navigationCallback).refreshState(false);
                return;
            } else Log.v("APP/MainActivity", getString(R.string.log_permission_granted_read_storage));
        }

        // Reached with code 2, or with code 3 once read was granted.
        if((requestCode & 2) == 2) {
            if (grantResults[permissionList.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] == PackageManager.PERMISSION_DENIED) {
                Log.v("APP/MainActivity", getString(R.string.log_permission_denied_write_storage));
                ((HomeFragment) this.navigationCallback).refreshState(false);
                return;
            } else Log.v("APP/MainActivity", getString(R.string.log_permission_granted_write_storage));
        }

        // Reached only when no checked bit was denied. A code with neither bit set skips both
        // checks and still lands here, and navigationCallback must be a HomeFragment for the
        // refresh below.
        CoreApplication.instance.settings.hasStoragePermission = true;
        CoreApplication.instance.settings.notifyPropertyChanged(4);
        ((HomeFragment) this.navigationCallback).refreshState(false);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // On any touch or key event, hides the soft keyboard if the active fragment opted in. The
        // holder must be a KeyboardAwareFragment for this cast to succeed.
        if(this.activeFragmentHolder != null) {
            KeyboardAwareFragment fragment = (KeyboardAwareFragment) this.activeFragmentHolder;
            if (fragment.hideKeyboardOnInteraction) {
                Context context = fragment.getContext();
                if (context != null) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = fragment.getView();
                    // focusView is dereferenced here, so it must be set whenever
                    // hideKeyboardOnInteraction is true. The 0 flag passes no extra hide options.
                    if (view != null && fragment.focusView.isFocusable()) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    /**
     * Marker interface with no methods. The field of this type is cast to HomeFragment when
     * permission results arrive.
     */
    public interface NavigationCallback{
    }
}
