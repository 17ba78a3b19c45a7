package app.settings;

/**
 * Holds only a fragment reference and exposes no members.
 */
public final class SettingsFragmentHolder {
    private final KeyboardAwareFragment fragment;

    public SettingsFragmentHolder(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }
}
