/*
 * Stand-in for the KeyboardVisibilityEvent library (net.yslibrary.android:keyboardvisibilityevent),
 * which no registry reachable here serves: only what the app calls, written from its callers.
 */
package net.yslibrary.android.keyboardvisibilityevent;

/** Told whether the soft keyboard is open each time that changes. */
public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
