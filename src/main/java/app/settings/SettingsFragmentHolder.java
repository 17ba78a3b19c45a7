package app.settings;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Hears the soft keyboard open and close on the settings screen. While it is open, the next user
 * interaction hides it again once the root folder field has been made editable.
 */
public final class SettingsFragmentHolder implements KeyboardVisibilityEventListener {
    private final KeyboardAwareFragment fragment;

    public SettingsFragmentHolder(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged(boolean isOpen) {
        fragment.hideKeyboardOnInteraction = isOpen;
        fragment.focusView = fragment.rootPathEdit;
    }
}
