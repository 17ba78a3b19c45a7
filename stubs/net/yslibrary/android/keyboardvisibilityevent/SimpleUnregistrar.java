/*
 * Stand-in for the KeyboardVisibilityEvent library (net.yslibrary.android:keyboardvisibilityevent),
 * which no registry reachable here serves: only what the app calls, written from its callers.
 */
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** Removes a registered layout listener from the activity's content root. */
public class SimpleUnregistrar {

    /**
     * The library holds these by WeakReference; this stub keeps both strongly reachable.
     */
    private final Activity activity;
    private final ViewTreeObserver.OnGlobalLayoutListener listener;

    public SimpleUnregistrar(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void unregister() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
