package app.callback;

/**
 * Implemented by the fragment that MainActivity keeps as its active fragment, the settings screen.
 */
public interface ActiveFragmentHolder {
}
