/*
 * Static helpers for the embedded web server: checking connectivity, finding the address to show,
 * parsing HTTP byte ranges, rendering directory listings as HTML and emitting log lines. When the
 * config's localHostOnly flag is set, connectivity is assumed and the IPv4 loopback address is
 * preferred. Address lookup branches on the active network type: mobile asks PublicIpFetcher for
 * an address and falls back to the first non-loopback IPv4 interface address, while Wi-Fi converts
 * the WifiManager's integer address. The access, error, info and warning helpers all end in
 * broadcastLog, which delivers only while logging is enabled.
 */
package app.server.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.dortadex.webserver.R;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import app.core.CoreApplication;
import app.util.DateFormatter;
import app.model.StatusRecord;
import app.util.StringUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NetworkUtils {
    /**
     * Returns true only for an active mobile or Wi-Fi network; any other network type, or no
     * active network, gives false.
     */
    public static boolean isNetworkConnected() {
        // Serving on loopback needs no outside network, so this returns before the connectivity
        // service is queried.
        if (CoreApplication.instance.config.localHostOnly)
            return true;

        ConnectivityManager connectivityManager = (ConnectivityManager) CoreApplication.instance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service throws NullPointerException here instead of yielding
        // false.
        NetworkInfo activeNetworkInfo = Objects.requireNonNull(connectivityManager).getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }

    /**
     * Builds the whole header line, name included; Locale.UK keeps the digits ASCII whatever the
     * default locale. Start 0, end 499 and size 1000 give "Content-Range: bytes 0-499/1000".
     */
    public static String contentRangeHeader(ByteRange byteRange, long fileSize) {
        return String.format(Locale.UK, "Content-Range: bytes %d-%d/%d", byteRange.start, byteRange.end, fileSize);
    }

    /**
     * Inclusive byte range parsed from one range spec such as "0-499", "-100" or "500-", given
     * without any "bytes=" prefix.
     */
    public static class ByteRange {
        public final long start;
        public final long end;
        public final long length;

        public ByteRange(String range, long fileLength) {
            // Only a single range matches; comma-separated lists, whitespace, a "bytes=" prefix or
            // an empty string fail the pattern and throw IllegalArgumentException.
            boolean matches = Pattern.compile("^((\\d+-\\d+)|(-\\d+)|(\\d+-))$").matcher(range).matches();
            if (!matches)
                throw new IllegalArgumentException("invalid range parameters supplied");

            // For "500-" split drops the trailing empty string, leaving one part; for "-100"
            // parts[0] is empty and parts[1] holds the count.
            String[] parts = range.split("-");
            if (range.startsWith("-")) {
                // The suffix form counts from the end: fileLength 1000 with "-100" gives start 900
                // and end 999.
                // A suffix longer than the file starts at 0.
                start = Math.max(0, fileLength - Long.parseLong(parts[1]));
                end = fileLength - 1;
            } else if (range.endsWith("-")) {
                // The open-ended form runs to the last byte: "500-" on a 1000-byte file gives 500
                // to 999.
                start = Long.parseLong(parts[0]);
                end = fileLength - 1;
            } else {
                // The explicit form keeps both ends as given; an end past the file is rejected
                // below, not clamped.
                start = Long.parseLong(parts[0]);
                end = Long.parseLong(parts[1]);
            }
            // The check covers all three forms, so "1200-" on 1000 bytes (end 999) throws, and a
            // zero-length file always throws because end becomes -1. Numbers too long for a long
            // throw NumberFormatException, itself an IllegalArgumentException.
            if (start > end || end >= fileLength)
                throw new IllegalArgumentException("invalid range parameters supplied");
            // Both bounds are inclusive, so "0-499" has length 500.
            length = end - start + 1;
        }
    }

    /**
     * Fills the directorylist template with one directoryrow per child.
     */
    public static String buildDirectoryListing(String path, ArrayList<StatusRecord> children) throws IOException {
        // Placeholders are filled with literal String.replace, which substitutes every occurrence
        // of each token.
        String template = AssetLoader.readRawResourceAsString(R.raw.directorylist);
        String fileTemplateRow = AssetLoader.readRawResourceAsString(R.raw.directoryrow);

        // The trailing slash lets each child URL be formed by plain appending.
        // Links carry their names percent-encoded.
        String url = Uri.encode(path, "/");
        if (!url.endsWith("/"))
            url = StringUtils.ensureSuffix(url, "/");

        StringBuilder output = new StringBuilder();
        // The root gets no parent link; any other path gets a row pointing at ".." under the
        // slash-terminated URL, so "/docs" yields "/docs/..".
        if (!path.equals("/")) {
            output.append(fileTemplateRow
                    .replace("##FILE_NAME##", "Parent Directory")
                    .replace("##FILE_URL##", TextUtils.htmlEncode(url + ".."))
                    .replace("##FILE_MODIFIED##", "")
                    .replace("##FILE_SIZE##", "")
                    .replace("##ICON_TYPE##", "parent_folder.png")
            );
        }

        for(StatusRecord record : children) {

            // The display name is only HTML-escaped, while the link is the percent-encoded name,
            // where a slash is encoded too, appended to the directory URL and then HTML-escaped
            // for the attribute.
            String row = fileTemplateRow
                    .replace("##FILE_NAME##", TextUtils.htmlEncode(record.name))
                    .replace("##FILE_URL##", TextUtils.htmlEncode(StringUtils
                            .newBuilder(url)
                            .append(Uri.encode(record.name))
                            .toString()));

            // Day-first, 24-hour timestamp in the device's default time zone, built with a new
            // formatter for each row.
            @SuppressLint("SimpleDateFormat") String lastModified = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK)
                    .format(new Date(record.lastModified));
            row = row.replace("##FILE_MODIFIED##", lastModified);

            // The size cell is filled for directories too, from whatever size their record
            // carries, in short human-readable units.
            String size = Formatter.formatShortFileSize(CoreApplication.instance.appContext, record.size);
            row = row.replace("##FILE_SIZE##", size);

            if (record.isDirectory)
                row = row.replace("##ICON_TYPE##", "folder.png");
            else
                row = row.replace("##ICON_TYPE##", "file.png");

            output.append(row);
        }

        // The heading is filled before the rows go in, so a ##DIR_NAME## token inside an entry
        // name is left as it is.
        template = template.replace("##DIR_NAME##", TextUtils.htmlEncode(path));
        template = template.replace("##DIR_FILES##", output.toString());
        return template;
    }

    /**
     * Returns the first IPv4 loopback address in interface order, or null when none exists or the
     * interfaces cannot be listed.
     */
    public static InetAddress findLoopbackAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                        return inetAddress;
                }
            }
        } catch (SocketException ex) {
            return null;
        }
        return null;
    }

    public static String getLocalIpAddress() {

        // If no loopback address is found, the method falls through to the active-network lookup
        // below.
        if (CoreApplication.instance.config.localHostOnly) {
            InetAddress inetAddress = findLoopbackAddress();
            if (inetAddress != null)
                return inetAddress.getHostAddress();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) CoreApplication.instance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = Objects.requireNonNull(connectivityManager).getActiveNetworkInfo();
        String ipAddress = null;

        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                // PublicIpFetcher runs on its own thread, but get() has no timeout, so the caller
                // blocks until the task ends.
                FutureTask<String> futureTask = new FutureTask<>(PublicIpFetcher.INSTANCE);
                new Thread(futureTask).start();

                String publicIp = null;
                try {
                    // A failed or interrupted fetch is only printed, leaving publicIp null so the
                    // interface fallback runs.
                    publicIp = futureTask.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }

                if (publicIp == null) {
                    logWarning(null, CoreApplication.instance.getString(R.string.log_no_public_ip_address));

                    try {
                        // The fallback takes the first non-loopback IPv4 address in interface
                        // order, which need not be a public address.
                        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                        // The label lets a match in the inner loop leave both loops at once.
                        outerloop:
                        while (networkInterfaces.hasMoreElements()) {
                            Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                            while (inetAddresses.hasMoreElements()) {

                                InetAddress inetAddress = inetAddresses.nextElement();

                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    publicIp = inetAddress.getHostAddress();
                                    break outerloop;
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        // If the interfaces cannot be listed, the mobile branch returns null.
                        publicIp = null;
                    }
                }
                ipAddress = publicIp;

            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                @SuppressLint("WifiManagerLeak") WifiManager wm = (WifiManager) CoreApplication.instance.appContext.getSystemService(Context.WIFI_SERVICE);

                byte[] ipByteArray = BigInteger.valueOf(Objects.requireNonNull(wm).getConnectionInfo().getIpAddress()).toByteArray();
                if (ipByteArray != null) {
                    for (int i = 0, j = ipByteArray.length - 1; i < j; i++, j--) {
                        byte b = ipByteArray[j];
                        ipByteArray[j] = ipByteArray[i];
                        ipByteArray[i] = b;
                    }
                }
                // getByAddress accepts only 4- or 16-byte arrays; anything else throws
                // UnknownHostException, which is printed and leaves the result null.
                try {
                    InetAddress hostAddress = InetAddress.getByAddress(ipByteArray);
                    ipAddress = hostAddress.getHostAddress();
                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Null when there is no active network, when its type is neither mobile nor Wi-Fi, or when
        // every lookup fails.
        return ipAddress;
    }

    /**
     * Sends the record under extra "log" to local receivers of the broadcast_log action. While
     * logging is off, the record is dropped.
     */
    public static void broadcastLog(String logRecord) {
        if (CoreApplication.instance.loggingEnabled) {
            Intent intent = new Intent(CoreApplication.instance.appContext.getString(R.string.broadcast_log));
            intent.putExtra("log", logRecord);
            LocalBroadcastManager.getInstance(CoreApplication.instance.appContext).sendBroadcast(intent);
        }
    }

    /**
     * Builds one access line: host, ident and user id (each "-" when absent or empty), local
     * timestamp, quoted request, status code, byte count and quoted user agent, then broadcasts
     * it.
     */
    @SuppressLint("SimpleDateFormat")
    public static void logAccess(InetAddress ipAddress, String ident, String userId, String request, int returnCode, long size, String userAgent) {
        String remoteHost;
        if (ipAddress != null) {
            remoteHost = ipAddress.getHostAddress();
        } else {
            remoteHost = "-";
        }

        // ident and userId must not be null; only the empty string becomes "-".
        if (ident.isEmpty()) {
            ident = "-";
        }

        if (userId.isEmpty()) {
            userId = "-";
        }

        String logRecord = remoteHost + " " + ident + " " + userId + " " +
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK).format(new Date()) +
                " \"" + request + "\"" + " " + returnCode + " " + size + " \"" + userAgent + "\"";
        broadcastLog(logRecord);
    }

    /**
     * Each level helper hands the address, which may be null as in the mobile fallback warning,
     * plus its level tag and text to DateFormatter.format and broadcasts the result.
     */
    public static void logError(InetAddress inetAddr, String logRecord) {
        logRecord = DateFormatter.format(inetAddr, "ERROR", logRecord);
        broadcastLog(logRecord);
    }

    public static void logInfo(InetAddress inetAddr, String logRecord) {
        logRecord = DateFormatter.format(inetAddr, "INFO", logRecord);
        broadcastLog(logRecord);
    }

    public static void logWarning(InetAddress inetAddr, String logRecord) {
        logRecord = DateFormatter.format(inetAddr, "WARN", logRecord);
        broadcastLog(logRecord);
    }

}
