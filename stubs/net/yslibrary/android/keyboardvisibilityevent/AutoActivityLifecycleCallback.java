/*
 * Stand-in for the KeyboardVisibilityEvent library (net.yslibrary.android:keyboardvisibilityevent),
 * which no registry reachable here serves: only what the app calls, written from its callers.
 */
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Unregisters the keyboard listener, and itself, when the target activity is destroyed.
 */
public class AutoActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private final SimpleUnregistrar unregistrar;
    private final Activity targetActivity;

    public AutoActivityLifecycleCallback(SimpleUnregistrar unregistrar, Activity targetActivity) {
        this.unregistrar = unregistrar;
        this.targetActivity = targetActivity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == targetActivity) {
            unregistrar.unregister();
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
