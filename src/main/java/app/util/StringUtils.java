/*
 * Small stateless static helpers over StringBuilder and String.
 */
package app.util;

/**
 * String helpers shared by the server, the checks and the directory listing.
 */
public final class StringUtils {

    /**
     * A null part is appended as the text "null".
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends suffix unless text already ends with it.
     */
    public static String ensureSuffix(String text, String suffix) {
        // For example ("/srv", "/") gives "/srv/", while ("/srv/", "/") returns the text
        // unchanged.
        return text.endsWith(suffix) ? text : text + suffix;
    }
}
