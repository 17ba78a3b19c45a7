package app.callback;

/**
 * Lets callers ask whether the server is running; HomeFragment's own version returns false.
 */
public interface ServiceStatusSource {
    boolean isRunning();
}
