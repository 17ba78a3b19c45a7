/*
 * Stand-in for the KeyboardVisibilityEvent library (net.yslibrary.android:keyboardvisibilityevent),
 * which no registry reachable here serves: only what the app calls, written from its callers.
 */
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Global-layout listener on the activity's content root. The keyboard counts as open when the
 * window's visible frame is more than 15% shorter than the root view; the listener hears only
 * changes.
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Activity activity;
    private final KeyboardVisibilityEventListener listener;
    private boolean wasOpen;

    public KeyboardLayoutListener(Activity activity, KeyboardVisibilityEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        View contentRoot = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Rect visible = new Rect();
        contentRoot.getWindowVisibleDisplayFrame(visible);
        int height = contentRoot.getRootView().getHeight();
        boolean isOpen = height - visible.height() > height * 0.15;
        if (isOpen != wasOpen) {
            wasOpen = isOpen;
            listener.onVisibilityChanged(isOpen);
        }
    }
}
