package app.callback;

/**
 * Lets the activity ask the current screen whether its input has validation errors, which hold back
 * Back and Up; only the settings screen can report any.
 */
public interface ServiceStatusSource {
    boolean hasValidationErrors();
}
