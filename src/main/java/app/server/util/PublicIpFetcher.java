/*
 * Fetches the device's public IP address with a GET to an external echo service and returns the
 * response body as text.
 */
package app.server.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public final class PublicIpFetcher implements Callable<String> {
    public static final PublicIpFetcher INSTANCE = new PublicIpFetcher();

    @Override public final String call() {
        final StringBuilder buffer = new StringBuilder();

        try {
            final URL url = new URL("https://checkip.amazonaws.com/");
            final HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

            urlConnection.setRequestProperty("User-Agent", "Android-device");
            // Each timeout is 15 seconds, so one call can block for about 30 seconds; on Android a
            // call from the main thread throws and ends in the catch below.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-type", "application/json");
            urlConnection.connect();

            // Any status other than 200 skips reading and returns an empty string, not null.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                final InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                final BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line; while((line = reader.readLine()) != null){
                    buffer.append(line);
                }
            }

            // Disconnect connection
            urlConnection.disconnect();
            return buffer.toString();

        } /* Cannot get IP address, return null.*/catch (Exception ex){ ex.printStackTrace(); }
        // Reached only after an exception, whose trace is printed, so callers must handle null as
        // well as an empty string.
        return null;
    }
}
