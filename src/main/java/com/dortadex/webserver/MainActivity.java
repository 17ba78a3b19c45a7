package com.dortadex.webserver;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.callback.ActiveFragmentHolder;
import app.callback.HomeHost;
import app.callback.ServiceStatusSource;
import app.core.CoreApplication;
import app.ui.common.KeyboardAwareFragment;
import app.ui.home.HomeFragment;

import b.b.c.f_2;
import b.t.i;
import b.t.j;
import b.t.k;
import b.t.k$a;
import b.t.v.c_2;
import b.t.v.d_2;
import b.t.v.e_2;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class MainActivity extends f_2 implements HomeHost {

    public DrawerLayout drawerLayout;
    public c_2 appBarConfig;
    public MainActivity.NavigationCallback navigationCallback;
    public Fragment currentFragment;
    public ActiveFragmentHolder activeFragmentHolder;

    @Override
    public void attachFragment(Fragment fragment){
        this.currentFragment = fragment;
    }

    @Override
    public void setButtonsEnabled(boolean state) {
        drawerLayout.setDrawerLockMode(state ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onBackPressed(){
        // currentFragment must already be attached and implement ServiceStatusSource, or this cast
        // fails. While it reports running, back is swallowed and a toast is shown.
        if(((ServiceStatusSource) this.currentFragment).isRunning()) {
            Toast.makeText(this, R.string.toast_validation_errors, Toast.LENGTH_SHORT).show();
        } else f.b();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("APP/MainActivity", getString(R.string.log_load_preferences));

        ((CoreApplication) CoreApplication.instance.delegate).currentActivity = this;
        CoreApplication.instance.config.load();

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        q().y(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        c_2.b_2 appBarBuilder = new c_2.b_2(R.id.nav_home);
        appBarBuilder.b = drawerLayout;
        appBarConfig = new c_2(appBarBuilder.a, drawerLayout, null, null);
        Fragment navHostFragment = g.a.e.G(R.id.nav_host_fragment);
        // Fails fast with a clear error before the cast if the host fragment is absent.
        Objects.requireNonNull(navHostFragment);
        NavController navController = ((NavHostFragment) navHostFragment).x0();

        // -- add listeners for
        // -- navigation actions

        navController.a(new b.t.v.b_2(this, appBarConfig));
        navigationView.setNavigationItemSelectedListener(new d_2(navController, navigationView));

        // -- add a listener that only holds a weak
        // -- reference to the navigation view

        WeakReference<NavigationView> weakReference = new WeakReference<>(navigationView);

        // Holding the navigation view only weakly keeps this listener from keeping it alive after
        // the activity goes away.
        navController.a(new e_2(weakReference, navController));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean v() {
        // Same guard as back press. Up is refused while the current fragment reports running.
        if(((ServiceStatusSource) this.currentFragment).isRunning()) {
            Toast.makeText(this, R.string.toast_validation_errors, Toast.LENGTH_SHORT).show();
            return false;
        }

        View hostView;
        // requireViewById exists from API 28. Older versions do the null check by hand and throw
        // the same exception.
        if (Build.VERSION.SDK_INT >= 28) {
            hostView = requireViewById(R.id.nav_host_fragment);
        } else {
            hostView = findViewById(R.id.nav_host_fragment);
            if (hostView == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }
        NavController navController = b.h.b.f_2.l(hostView);
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131231024");
        }

        b.j.b.e_2 openable = appBarConfig.b;
        j currentDestination = navController.d();
        Set<Integer> topLevelDestinations = appBarConfig.a;
        boolean navigated;
        // On a top-level destination with an openable configured, handling stops at the openable
        // and counts as navigated.
        if (openable != null && currentDestination != null && b.h.b.f_2.u(currentDestination, topLevelDestinations)) {
            openable.a();
            navigated = true;
        } else if (navController.e() == 1) {
            // -- single back stack entry: rebuild the task
            // -- through a deep link to the parent graph
            navigated = false;
            j destination = navController.d();
            int destinationId = destination.d;
            k parent = destination.c_4;
            // Climbs the parent chain to the first parent whose k differs from the id just left.
            // That parent becomes the deep-link target. If none qualifies, navigated stays false
            // and super.v() decides.
            while (parent != null) {
                if (parent.k != destinationId) {
                    Bundle extras = new Bundle();
                    Activity activity = navController.b_4;
                    // The launching intent is forwarded, with any matched deep-link arguments,
                    // only when it carried data.
                    if (activity != null && activity.getIntent() != null && navController.b_4.getIntent().getData() != null) {
                        extras.putParcelable("android-support-nav:controller:deepLinkIntent",
                                navController.b_4.getIntent());
                        j.a_2 match = navController.d.j(new i(navController.b_4.getIntent()));
                        if (match != null) {
                            extras.putAll(match.b.d(match.c));
                        }
                    }
                    Context context = navController.a;
                    Intent intent;
                    // An Activity context relaunches its own class. Otherwise the package launch
                    // intent is used, or an empty intent if there is none.
                    if (context instanceof Activity) {
                        intent = new Intent(context, context.getClass());
                    } else {
                        intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        if (intent == null) {
                            intent = new Intent();
                        }
                    }
                    intent.addFlags(268468224);
                    k graph = navController.d;
                    if (graph == null) {
                        throw new IllegalStateException("You must call setGraph() before calling getGraph()");
                    }
                    int parentId = parent.d;
                    // Breadth-first search from the graph root for the parent's id, queuing the
                    // children of every nested graph. A missing id throws.
                    ArrayDeque<j> deque = new ArrayDeque<>();
                    deque.add(graph);
                    j found = null;
                    while (!deque.isEmpty() && found == null) {
                        j node = deque.poll();
                        if (node.d == parentId) {
                            found = node;
                            continue;
                        }
                        if (node instanceof k) {
                            k$a children = new k$a((k) node);
                            while (children.hasNext()) {
                                deque.add((j) children.next());
                            }
                        }
                    }
                    if (found == null) {
                        String displayName = j.i(context, parentId);
                        throw new IllegalArgumentException("Navigation destination " + displayName
                                + " cannot be found in the navigation graph " + graph);
                    }
                    intent.putExtra("android-support-nav:controller:deepLinkIds", found.e());
                    intent.putExtra("android-support-nav:controller:deepLinkExtras", extras);
                    // Guards against a deep link built without destination ids.
                    if (intent.getIntArrayExtra("android-support-nav:controller:deepLinkIds") == null) {
                        throw new IllegalStateException("You must call setDestination() before constructing the deep link");
                    }
                    b.h.b.k taskStackBuilder = new b.h.b.k(context);
                    taskStackBuilder.d(new Intent(intent));
                    // Every entry in b_4 also carries the deep-link intent.
                    for (int index = 0; index < taskStackBuilder.b_4.size(); index++) {
                        taskStackBuilder.b_4.get(index).putExtra("android-support-nav:controller:deepLinkIntent", intent);
                    }
                    taskStackBuilder.h();
                    Activity hostActivity = navController.b_4;
                    if (hostActivity != null) {
                        // The host is finished once the rebuilt stack is handed off, and the
                        // parent walk stops.
                        hostActivity.finish();
                    }
                    navigated = true;
                    break;
                }
                destinationId = parent.d;
                parent = parent.c_4;
            }
        } else {
            navigated = navController.h();
        }
        // super.v() runs only when nothing above navigated.
        return navigated || super.v();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] gResults) {
        super.onRequestPermissionsResult(requestCode, permissions, gResults);

        // An empty result means the request was interrupted, so there is nothing to evaluate.
        if(permissions.length == 0) {
            Log.v("APP/MainActivity", getString(R.string.log_empty_permission_request));
            return;
        }

        List<String> pResults = java.util.Arrays.asList(permissions);

        Log.v("APP/MainActivity", getString(R.string.log_handling_permissions));

        // Bit 1 of the request code covers read storage and bit 2 covers write, so a code of 3
        // checks both. The requested permission must appear in permissions, because gResults is
        // indexed by its position.
        if((requestCode & 1) == 1) {
            if (gResults[pResults.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE)] == PackageManager.PERMISSION_DENIED) {
                Log.v("APP/MainActivity", getString(R.string.log_permission_denied_read_storage));
                ((HomeFragment) this.navigationCallback).refreshState(false);
                return;
            } else Log.v("APP/MainActivity", getString(R.string.log_permission_granted_read_storage));
        }

        if((requestCode & 2) == 2) {
            // A denial of either permission refreshes the home state and returns before the
            // settings update.
            if (gResults[pResults.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] == PackageManager.PERMISSION_DENIED) {
                Log.v("APP/MainActivity", getString(R.string.log_permission_denied_write_storage));
                ((HomeFragment) this.navigationCallback).refreshState(false);
                return;
            } else Log.v("APP/MainActivity", getString(R.string.log_permission_granted_write_storage));
        }

        // Reached only when every permission flagged in the request code was granted.
        // navigationCallback must be a HomeFragment for the casts in this method.
        CoreApplication.instance.settings.isLoading = true;
        CoreApplication.instance.settings.update(4);
        ((HomeFragment) this.navigationCallback).refreshState(false);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The holder must be a KeyboardAwareFragment. Nothing happens when none is set.
        if(this.activeFragmentHolder != null) {
            KeyboardAwareFragment fragment = (KeyboardAwareFragment) this.activeFragmentHolder;
            if (fragment.hideKeyboardOnInteraction) {
                Context context = fragment.k();
                if (context != null) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = fragment.F;
                    // The keyboard is hidden only when the fragment has a view and its focusView
                    // is focusable. focusView must be non-null here.
                    if (view != null && fragment.focusView.isFocusable()) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    public interface NavigationCallback{
    }
}
