/*
 * Formats dates through a new SimpleDateFormat on each call, so no formatter instance is shared
 * between threads.
 */
package app.util;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the HTTP date of the Date and Last-Modified headers, and the server's log lines.
 */
public final class DateFormatter {

    /**
     * RFC 1123 date in GMT, for example "Wed, 16 Dec 2026 07:32:39 GMT".
     */
    public static String format(Date date) {
        // Locale.US keeps day and month names in English whatever the device language; 'GMT' is
        // literal text, so the zone set next must match it.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * One log line: local time, level, client address ("-" without one) and text, for example
     * "16/12/2026 07:32:39 [WARN] 127.0.0.1 File does not exist: /x".
     */
    public static String format(InetAddress address, String level, String text) {
        // Uses the device's default time zone, unlike the HTTP date.
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK).format(new Date());
        String client = address != null ? address.getHostAddress() : "-";
        return time + " [" + level + "] " + client + " " + text;
    }
}
