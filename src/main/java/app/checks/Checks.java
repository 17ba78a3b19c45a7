package app.checks;

import java.util.Arrays;

import app.util.StringUtils;

/**
 * Class to do check for null like Objects.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Checks {

    // === [NULL CHECKS] ===============================================================================================

    /**
     * Throws an {@link IllegalStateException} if the given object is null.
     *
     * @param thing the parameter
     * @param name  the parameter's name
     */
    public static void checkNotNull(final Object thing, final String name) {
        if (thing == null) {
            // Throws IllegalStateException, not IllegalArgumentException; for name "path" the
            // message is "path must not be null".
            throw sanitizeStackTrace(new IllegalStateException(StringUtils.concat(name, " must not be null")));
        }
    }

    /**
     * Drops all stack frames up to and including the last one that belongs to this class.
     */
    public static <T extends Throwable> T sanitizeStackTrace(final T throwable) {
        final String name = Checks.class.getName();
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        final int length = stackTrace.length;
        // A value of -1 means no frame from this class was found, so start is 0 and the whole
        // trace is kept.
        int lastRemoved = -1;
        for (int i = 0; i < length; i++) {
            // The whole trace is scanned and the last match wins. For example, frames [Checks,
            // Checks, Caller, Main] give lastRemoved 1 and keep [Caller, Main].
            if (name.equals(stackTrace[i].getClassName()))
                lastRemoved = i;
        }
        final int start = lastRemoved + 1;
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, start, length));

        return throwable;
    }

    // === [THROWERS] ==================================================================================================

    /**
     * Throws an {@link IllegalArgumentException} naming the method found three frames up the current stack and the
     * parameter that was null.
     */
    public static void throwParameterNotNull(final String name) {
        // The frame depth is fixed, so adding or removing a wrapper call changes which method is
        // named. A stack shorter than four frames throws ArrayIndexOutOfBoundsException.
        final StackTraceElement inside = Thread.currentThread().getStackTrace()[3];
        final String className = inside.getClassName();
        final String methodName = inside.getMethodName();
        final IllegalArgumentException exception = new IllegalArgumentException("Parameter specified as non-null is " +
                "null: method " + className + "." + methodName + ", parameter " + name);

        throw sanitizeStackTrace(exception);
    }

}
