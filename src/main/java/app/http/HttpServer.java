/*
 * Holds the shared state for a socket-based HTTP/1.1 server: error statuses keyed by code, the
 * methods reported in Allow headers, the listening socket and a volatile running flag. start binds
 * the socket with up to three attempts. It then accepts connections until running turns false or
 * accept fails, starting one handler thread per socket with this server. Helpers parse a request's
 * header block from a buffered stream, build shared and 200 OK header lines, and resolve MIME
 * types by extension through the app config. Subclasses write the error responses.
 */
package app.http;

import android.content.Context;
import android.os.SystemClock;

import app.core.CoreApplication;
import app.model.HttpStatus;
import app.core.ServerConfig;
import app.server.util.NetworkUtils;
import app.util.DateFormatter;

import com.dortadex.webserver.R;
import com.dortadex.webserver.services.NiMWebServerService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Base server that holds the status table and method list and runs the accept loop; subclasses
 * write the error responses.
 */
public abstract class HttpServer
{

    /**
     * Filled by the constructor; a code not put there has no entry.
     */
    public final Map<Integer, HttpStatus> statuses = new HashMap<>();

    /**
     * Holds GET and HEAD from the constructor; its order is the order written in Allow headers.
     */
    public final ArrayList<String> allowedMethods = new ArrayList<>();

    /**
     * Null until start binds it, and set back to null after the accept loop closes it.
     */
    public ServerSocket serverSocket;

    /**
     * volatile so a false written by another thread reaches the accept loop, which rechecks it
     * after each accept or timeout.
     */
    public volatile boolean running = false;


    public HttpServer()
    {
        statuses.put(400, new HttpStatus(
                400, "bad request",
                "request cannot be fulfilled due to bad syntax.",
                "HTTP/1.1 400 Bad Request"
        ));
        statuses.put(401, new HttpStatus(
                401, "unauthorized",
                "supplied username and/or password was incorrect",
                "HTTP/1.1 401 Unauthorized"
        ));
        statuses.put(403, new HttpStatus(
                403, "forbidden",
                "no permission to access this location",
                "HTTP/1.1 403 Forbidden"
        ));
        statuses.put(404, new HttpStatus(
                404, "page not found",
                "requested page could not be found",
                "HTTP/1.1 404 Not Found"
        ));
        statuses.put(405, new HttpStatus(
                405, "method not allowed",
                "requested method is not supported",
                "HTTP/1.1 405 Method Not Allowed"
        ));
        statuses.put(408, new HttpStatus(
                408, "request timeout",
                "client failed to send a request in allowed time",
                "HTTP/1.1 408 Request Timeout"
        ));
        statuses.put(413, new HttpStatus(
                413, "payload too large",
                "client provided a payload too large for the server to accept",
                "HTTP/1.1 413 Payload Too Large"
        ));
        statuses.put(416, new HttpStatus(
                416, "requested range not satisfiable",
                "client requested an invalid range",
                "HTTP/1.1 416 Requested Range Not Satisfiable"
        ));
        statuses.put(500, new HttpStatus(
                500, "internal server error",
                "an internal server error has occurred",
                "HTTP/1.1 500 Internal Server Error"
        ));
        statuses.put(501, new HttpStatus(
                501, "not implement",
                "the requested functionality is not implemented",
                "HTTP/1.1 501 Not Implemented"
        ));
        statuses.put(502, new HttpStatus(
                502, "bad gateway",
                "an upstream server/gateway sent an invalid response",
                "HTTP/1.1 502 Bad Gateway"
        ));
        statuses.put(503, new HttpStatus(
                503, "service unavailable",
                "service is temporarily unavailable",
                "HTTP/1.1 503 Service Unavailable"
        ));
        statuses.put(504, new HttpStatus(
                504, "gateway timeout",
                "an upstream server/gateway did not respond in time",
                "HTTP/1.1 504 Gateway Timeout"
        ));

        allowedMethods.add("GET");
        allowedMethods.add("HEAD");
    }


    /**
     * Writes the whole response for the code to out, from status line to body.
     */
    public abstract void writeErrorResponse(int code, PrintWriter out);


    /**
     * Reads the request line and headers, then repositions the stream just after the blank line
     * ending the header block. Returns null for an empty or malformed request.
     */
    public Map<String, String> parseHeaders(BufferedInputStream inputStream) throws IOException
    {
        HashMap<String, String> hashMap = new HashMap<>();
        byte[] buff = new byte[8192];
        // reset later returns here before skipping exactly the counted header bytes.
        inputStream.mark(0);
        int headerBytesRead = 0;
        // A single read of at most 8192 bytes; only this buffer is scanned, and a read of 0 or -1
        // gives null.
        if (inputStream.read(buff, headerBytesRead, buff.length) > 0) {
            String[] headers;
            headers = new String(buff, StandardCharsets.UTF_8).split("\\r\\n");
            for (String header : headers) {
                // Counts the line's UTF-8 bytes plus 2 for the CRLF that split removed. For "GET /
                // HTTP/1.1", "Host: a" and "" the total is 16+9+2 = 27.
                headerBytesRead += (header.getBytes(StandardCharsets.UTF_8).length + 2);

                // An empty element means two CRLFs in a row; rewinding and skipping the counted
                // bytes leaves the stream at the first body byte.
                if (header.isEmpty()) {
                    inputStream.reset();
                    if (inputStream.skip(headerBytesRead) != headerBytesRead) {
                        return null;
                    }
                    return hashMap;
                }

                int index = header.indexOf(":");
                if (index == -1) {
                    // A line without a colon is only accepted as the request line, which must
                    // contain HTTP.
                    if (header.contains("HTTP")) {
                        StringTokenizer requestTokenizer = new StringTokenizer(header);
                        // The first token is the method, upper-cased: "get / HTTP/1.1" gives
                        // Method GET.
                        hashMap.put("Method", requestTokenizer.nextToken().toUpperCase());
                        hashMap.put("Request", header);

                        String requestedFile;
                        try {
                            // The second token is percent-decoded, and + also becomes a space:
                            // "/a%20b+c" becomes "/a b c".
                            requestedFile = URLDecoder.decode(
                                    requestTokenizer.nextToken(),
                                    StandardCharsets.UTF_8.name()
                            );
                        } catch (NoSuchElementException | IllegalArgumentException ex) {
                            // No path after the method, or a bad percent escape in it
                            return null;
                        }
                        // Splits after decoding at the first ?, which stays in the query: "/p?x=1"
                        // gives File "/p" and QueryString "?x=1", and an encoded %3F splits too.
                        int queryStart = requestedFile.indexOf("?");
                        if (queryStart != -1) {
                            hashMap.put("File", requestedFile.substring(0, queryStart));
                            hashMap.put("QueryString", requestedFile.substring(queryStart));
                        } else {
                            hashMap.put("File", requestedFile);
                        }
                    } else {
                        return null;
                    }
                } else {
                    String key = header.substring(0, index);
                    // ++index skips the colon and trim strips spaces, so "Host:  a " stores "Host"
                    // with "a"; keys keep their case and a repeated header keeps its last value.
                    String value = header.substring(++index).trim();
                    hashMap.put(key, value);
                }

            }
            // no blank line terminating the header block
            return new HashMap<>();
        }

        return null;
    }


    /**
     * Finds and returns the mime type of the requested resource.
     */
    public String getMimeType(String fileName)
    {
        // lastIndexOf takes the final dot, so "a.tar.gz" looks up ".gz" with the dot, while
        // "/d.x/file" gives ".x/file".
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return CoreApplication.instance.config.getMimeType("UNKNOWN");
        } else {
            fileName = fileName.substring(index);
            return CoreApplication.instance.config.getMimeType(fileName);
        }
    }


    /**
     * Each line ends with CRLF and the result may be empty. Last-Modified needs a non-null file,
     * so the error and OK headers built with null never carry it.
     */
    public String buildCommonHeaders(File targetFile)
    {
        StringBuilder sb = new StringBuilder();
        final CoreApplication core = CoreApplication.instance;
        final ServerConfig serverConfig = core.config;

        if (serverConfig.noCaching) {
            sb.append("Cache-Control: no-store").append("\r\n");
        }

        if (serverConfig.showServerDetail) {
            Context context = core.appContext;
            sb.append("Server: ").append(context.getString(R.string.server_identifier));
            sb.append("\r\n");
        }

        if (targetFile != null && serverConfig.showLastModified) {
            sb.append("Last-Modified: ").append(
                    DateFormatter.format(new Date(targetFile.lastModified()))
            );
            sb.append("\r\n");
        }

        return sb.toString();
    }

    public String buildOkHeader(String contentType, long size)
    {
        // Ends after Content-Length without the blank line, so callers add the final CRLF before
        // the body.
        StringBuilder sb = new StringBuilder("HTTP/1.1 200 OK" + "\r\n")
                .append("Date: ")
                .append(DateFormatter.format(new Date()))
                .append("\r\n")
                .append(buildCommonHeaders(null))
                .append("Accept-Ranges")
                .append(": ")
                .append("bytes")
                .append("\r\n")
                .append("Content-Type: ")
                .append(contentType)
                .append("\r\n")
                .append("Content-Length: ")
                .append(size)
                .append("\r\n");
        return sb.toString();
    }


    /**
     * Blocks the calling thread until the accept loop ends, and returns at once if already
     * running.
     */
    public void start()
    {
        NetworkUtils.logInfo(null, "Server is starting");
        if (running) {
            NetworkUtils.logError(null, "Server cannot be started as it's already running");
            return;
        }

        int listenPort = CoreApplication.instance.config.portNumber;
        int attempts = 1;

        try {
            // A failed bind leaves serverSocket null, so the loop tries again after the pause.
            while (serverSocket == null || serverSocket.isClosed()) {
                // attempts starts at 1 and is checked before each bind, so a fourth pass stops the
                // service instead of binding.
                if (attempts > 3) {
                    // give up once all bind attempts have failed
                    NiMWebServerService.instance.stopSelf();
                    return;
                }

                try {
                    if (CoreApplication.instance.config.localHostOnly) {
                        InetAddress address = NetworkUtils.findLoopbackAddress();
                        // Backlog 50, bound to the loopback address only.
                        serverSocket = new ServerSocket(listenPort, 50, address);
                    } else {
                        serverSocket = new ServerSocket(listenPort);
                    }
                    // accept() times out periodically so the running flag is re-checked
                    serverSocket.setSoTimeout(10000);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    serverSocket = null;
                }

                // The pause follows every pass, including a successful bind, so listening starts
                // 2000 ms after the bind.
                SystemClock.sleep(2000);
                attempts++;
            }

            if (serverSocket == null) {
                NiMWebServerService.instance.stopSelf();
            } else {
                NetworkUtils.logInfo(
                        null, String.format(Locale.UK,
                                "Server started listening on %d", listenPort
                        )
                );

                // Set only after binding; clearing it elsewhere stops the loop within one accept
                // timeout.
                running = true;

                while (running) {
                    try {
                        final Socket socket = serverSocket.accept();
                        // One new thread per connection, given this server and the socket.
                        new Thread(new UnsecuredRequestHandler(this, socket)).start();
                    } catch (InterruptedIOException e) {
                        // SocketTimeoutException is an InterruptedIOException, so a timeout only
                        // restarts the loop to recheck running.
                        System.err.println("Server socket timeout error : " + e.getMessage());
                    } catch (IOException e) {
                        // Any other accept failure ends the loop, and the socket is closed below.
                        running = false;
                    }
                }

                // Closing frees the port so a later start can bind again.
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }

                NetworkUtils.logInfo(null, "Server has stopped");
            }
        } catch (IOException ex) {
            // Only the close above can throw here; the stop is then not logged.
            ex.printStackTrace();
        }
    }

}
