/*
 * Serves one accepted socket connection as a single HTTP exchange. run() opens the streams, parses
 * the request headers through the server, spools any request body to a temporary file, checks the
 * method and hands off to handleRequest. handleRequest resolves GET and HEAD against the
 * configured document root and serves embedded icon resources, generated directory listings, index
 * pages, whole files or byte ranges, while POST gets 501. Status lines and headers go through a
 * PrintWriter and bodies through a separate buffered stream over the same socket output, so each
 * header block is flushed before body bytes are written. The socket is always closed when run()
 * finishes.
 */
package app.http;

import android.util.Log;

import app.core.CoreApplication;
import app.model.StatusRecord;
import app.server.util.AssetLoader;
import app.server.util.NetworkUtils;

import app.util.DateFormatter;
import app.util.StringUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.dortadex.webserver.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLHandshakeException;

/**
 * Subclasses supply only construction. run() processes one request and then closes the socket, so
 * an instance serves a single connection.
 */
public abstract class HttpRequestHandler implements Runnable {
    /**
     * Server object that supplies the allowed methods, header parsing, MIME lookup and the helpers
     * that build and write responses.
     */
    public final HttpServer responder;
    public final Socket socket;

    public HttpRequestHandler(HttpServer responder, Socket socket) {
        this.responder = responder;
        this.socket = socket;
    }

    private static boolean isInsideRoot(String rootDir, String file) throws IOException {
        String base = new File(rootDir, "").getCanonicalPath();
        String target = new File(rootDir, file).getCanonicalPath();
        if (target.equals(base)) {
            return true;
        }
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Returns true when the request method is in the server's allowed set. Otherwise it logs a 405
     * access entry and a warning, writes the 405 response and returns false, and run() then stops
     * without calling handleRequest.
     */
    public Boolean checkMethod(Map<String, String> headers, PrintWriter out) {
        if (!responder.allowedMethods.contains(headers.get("Method"))) {
            NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                    headers.get("Request"),
                    405, 0, headers.get("User-Agent"));
            NetworkUtils.logWarning(socket.getInetAddress(),
                    String.format("Method '%s' is not supported", headers.get("Method")));
            responder.writeErrorResponse(405, out);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The GET/HEAD branch tries, in order, embedded resources, a directory listing, an index page
     * and then a plain file or byte ranges, and each branch returns after writing its response.
     * The File header may be rewritten along the way, so the later steps read the updated path.
     */
    public void handleRequest(
            Map<String, String> headers, int contentLength,
            String payloadCache, PrintWriter out,
            BufferedOutputStream dataOut) throws IOException {
        if (Objects.equals(headers.get("Method"), "GET") ||
                Objects.equals(headers.get("Method"), "HEAD")) {
            // Resolve the document root directory
            String rootDir = CoreApplication.instance.config.rootPath;

            // Runs before any other lookup, so every branch below, the embedded-resource one
            // included, only sees paths that stay under the root.
            if (!isInsideRoot(rootDir, headers.get("File"))) {
                NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                        headers.get("Request"),
                        403, 0, headers.get("User-Agent"));
                NetworkUtils.logWarning(socket.getInetAddress(),
                        String.format("Requested path is outside the document root: %s", headers.get("File")));
                responder.writeErrorResponse(403, out);
                return;
            }

            // Paths under /nimwebres/ are served from bundled raw resources, keyed by the last
            // path segment; for example /nimwebres/icons/pdf.png looks up pdf.png. A missing key
            // and a failed read both end in a 404.
            if (headers.get("File").startsWith("/nimwebres/")) {
                String resourceName = headers.get("File").substring(
                        headers.get("File").lastIndexOf('/') + 1);
                Map<String, Integer> resourceIds = AssetLoader.MIME_ICON_RESOURCES;
                byte[] data;
                if (!resourceIds.containsKey(resourceName)) {
                    Log.w("NiM/FileUtils",
                            CoreApplication.instance.appContext.getString(R.string.log_resource_not_found));
                    data = null;
                } else {
                    try {
                        data = AssetLoader.readRawResource(resourceIds.get(resourceName)).toByteArray();
                    } catch (IOException e) {
                        e.printStackTrace();
                        data = null;
                    }
                }
                if (data == null) {
                    NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                            headers.get("Request"),
                            404, 0, headers.get("User-Agent"));
                    NetworkUtils.logError(socket.getInetAddress(),
                            String.format("Embedded resource '%s' could not be found", resourceName));
                    responder.writeErrorResponse(404, out);
                    return;
                }
                // The header block is flushed through out before dataOut writes the body. Both
                // wrap the same socket stream, and header text still waiting in the writer would
                // otherwise reach the client after the body.
                String statusHeader = responder.buildOkHeader(responder.getMimeType(resourceName), data.length);
                out.print(statusHeader);
                out.print("\r\n");
                out.flush();
                // HEAD gets the same headers, including Content-Length, but no body.
                if (Objects.equals(headers.get("Method"), "GET")) {
                    dataOut.write(data, 0, data.length);
                    dataOut.flush();
                }
                NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                        headers.get("Request"),
                        200, data.length, headers.get("User-Agent"));
                return;
            } else if (CoreApplication.instance.config.listDirectories &&
                    AssetLoader.isDirectory(headers.get("File"))) {
                // Reached only when listing is enabled and the path is a directory. Because this
                // branch returns, index pages are never served while listing is on.
                String request = headers.get("Request");
                String file = headers.get("File");
                String userAgent = headers.get("User-Agent");
                File directory = new File(rootDir, file);
                ArrayList<StatusRecord> entries = new ArrayList<>();
                // listFiles returns null when the path cannot be listed, which gives an empty
                // listing rather than an error.
                File[] files = directory.listFiles();
                if (files != null) {
                    // Arrays.sort orders File objects by their path names, so entries appear in
                    // name order.
                    Arrays.sort(files);
                    for (File entry : files) {
                        // Bytes that are not valid UTF-8 are shown as '?'
                        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
                        decoder.onMalformedInput(CodingErrorAction.REPLACE);
                        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
                        decoder.replaceWith("?");
                        String name;
                        try {
                            // The name is re-encoded with the platform default charset and then
                            // decoded as UTF-8. If decoding throws, the exception is reported and
                            // the entry is still listed, with a null name or path.
                            name = decoder.decode(ByteBuffer.wrap(entry.getName().getBytes())).toString();
                        } catch (CharacterCodingException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            name = null;
                        }
                        String path;
                        try {
                            path = decoder.decode(ByteBuffer.wrap(entry.getAbsolutePath().getBytes())).toString();
                        } catch (CharacterCodingException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            path = null;
                        }
                        entries.add(new StatusRecord(name, entry.isDirectory(), path, entry.length(), entry.lastModified()));
                    }
                }
                String listing;
                try {
                    // An IOException while building the listing page is logged and answered with
                    // 501.
                    listing = NetworkUtils.buildDirectoryListing(file, entries);
                } catch (IOException e) {
                    NetworkUtils.logWarning(socket.getInetAddress(),
                            "Failed to retrieve directory listing");
                    NetworkUtils.logError(socket.getInetAddress(),
                            String.format("The following IOException occurred: %s", e.getMessage()));
                    responder.writeErrorResponse(501, out);
                    return;
                }
                // Content-Length uses the byte length of the UTF-8 encoding, which is exactly what
                // dataOut sends.
                byte[] data = listing.getBytes(StandardCharsets.UTF_8);
                String statusHeader = responder.buildOkHeader("text/html", data.length);
                out.print(statusHeader);
                out.print("\r\n");
                out.flush();
                // A failed body write is only reported, and the 200 access entry is still logged.
                try {
                    dataOut.write(data, 0, data.length);
                    dataOut.flush();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                        request,
                        200, listing.length(), userAgent);
                return;
            }
            // When a requested URL resolves to a directory,
            // the server attempts to list available index files
            if (AssetLoader.isDirectory(headers.get("File"))) {
                // The order of indexPages sets priority. For /docs with pages [index.html,
                // index.htm], /docs/index.html is tried first, and the loop stops at the first
                // file that exists.
                ArrayList<String> indexFiles = CoreApplication.instance.config.indexPages;
                String directory = StringUtils.ensureSuffix(headers.get("File"), "/");
                StringBuilder fileStringBuilder = new StringBuilder(directory);
                // Use the first index page that exists in the directory
                boolean hasIndexFile = false;
                for (String indexFile : indexFiles) {
                    if (AssetLoader.fileExists(directory + indexFile)) {
                        fileStringBuilder.append(indexFile);
                        hasIndexFile = true;
                        break;
                    }
                }
                // Send `403 Forbidden` if the directory does not contain index files
                if (!hasIndexFile) {
                    NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                            headers.get("Request"),
                            403, 0, headers.get("User-Agent"));
                    NetworkUtils.logWarning(socket.getInetAddress(),
                            "No supported directory index was found");
                    responder.writeErrorResponse(403, out);
                    return;
                }
                // Rewriting the File header makes the existence check, the MIME lookup and the
                // file opening below all use the index page path.
                headers.replace("File", fileStringBuilder.toString());
            }
            if (!AssetLoader.fileExists(headers.get("File"))) {
                // Return `404 Not Found` if the file is not found
                NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                        headers.get("Request"),
                        404, 0, headers.get("User-Agent"));
                NetworkUtils.logWarning(socket.getInetAddress(),
                        String.format("File does not exist: %s%s",
                                CoreApplication.instance.config.rootPath, headers.get("File")));
                responder.writeErrorResponse(404, out);
                socket.close();
                return;
            }
            // file supplies the length and the common headers, while the bytes themselves are read
            // through AssetLoader.openFile using the same relative path.
            File file = new File(CoreApplication.instance.config.rootPath, headers.get("File"));
            // Return the entire file if the `Range' header field is not present
            if (!headers.containsKey("Range")) {
                String mimeType = responder.getMimeType(headers.get("File"));
                // Accept-Ranges: bytes tells the client it may follow up with Range requests. The
                // body is then streamed in 1 MB chunks until read returns no more data.
                String statusHeader = "HTTP/1.1 200 OK\r\n" +
                        "Date: " + DateFormatter.format(new Date()) + "\r\n" +
                        responder.buildCommonHeaders(file) +
                        "Accept-Ranges: bytes" + "\r\n" +
                        "Content-Type: " + mimeType + "\r\n" +
                        "Content-Length: " + file.length() + "\r\n";

                NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                        headers.get("Request"),
                        200, file.length(), headers.get("User-Agent"));

                out.print(statusHeader);
                out.print("\r\n");
                out.flush();

                try (FileInputStream fis = AssetLoader.openFile(headers.get("File"))) {
                    BufferedInputStream input = new BufferedInputStream(fis);
                    int length;
                    byte[] buf = new byte[1048576]; // Buffer with 1 MB size
                    while ((length = input.read(buf)) > 0) {
                        dataOut.write(buf, 0, length);
                    }
                    dataOut.flush();
                }

                return;
            } else {
                String rangeValue = headers.get("Range");
                long fileLength = file.length();
                ArrayList<NetworkUtils.ByteRange> ranges = new ArrayList<>();

                // Only the bytes unit is handled. 'bytes=0-99' gives one spec, and 'bytes=0-99,
                // 200-299' is split on commas into two. Each spec becomes a ByteRange measured
                // against the file length, and a spec whose construction throws
                // IllegalArgumentException is dropped, so the others can still be served. Any
                // other unit leaves the list empty.
                String[] unit = rangeValue.split("=");
                if (unit[0].equals("bytes")) {
                    String rangeSet = unit[1].trim();
                    if (rangeSet.contains(",")) {
                        String[] byteRanges = rangeSet.split(",");
                        for (String byteRange : byteRanges) {
                            try {
                                byteRange = byteRange.trim();
                                ranges.add(new NetworkUtils.ByteRange(byteRange, fileLength));
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                    } else if (rangeSet.contains("-")) {
                        try {
                            rangeSet = rangeSet.trim();
                            ranges.add(new NetworkUtils.ByteRange(rangeSet, fileLength));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }

                if (ranges.isEmpty()) {
                    // With invalid range set, the server
                    // basically doesn't know what to return to the client
                    responder.writeErrorResponse(416, out);
                    return;
                } else if (ranges.size() == 1) {
                    // Exactly one range is answered as a plain 206, with the range length as
                    // Content-Length and a Content-Range header built by NetworkUtils.
                    NetworkUtils.ByteRange range = ranges.get(0);
                    long from = range.start;
                    long length = range.length;

                    String mimeType = responder.getMimeType(headers.get("File"));
                    String statusHeader = "HTTP/1.1 206 Partial Content\r\n" +
                            "Date: " + DateFormatter.format(new Date()) + "\r\n" +
                            responder.buildCommonHeaders(file) +
                            "Accept-Ranges: bytes" + "\r\n" +
                            "Content-Type: " + mimeType + "\r\n" +
                            "Content-Length: " + length + "\r\n" +
                            NetworkUtils.contentRangeHeader(range, file.length()) + "\r\n";

                    NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                            headers.get("Request"),
                            206, length, headers.get("User-Agent"));

                    out.print(statusHeader);
                    out.print("\r\n");
                    out.flush();

                    try (FileInputStream fis = AssetLoader.openFile(headers.get("File"))) {
                        // Moving the channel position before wrapping the stream in
                        // BufferedInputStream makes the first buffered read start at the range
                        // start.
                        fis.getChannel().position(from);

                        BufferedInputStream input = new BufferedInputStream(fis);
                        long count = 0;
                        int bytesRead;
                        byte[] buf = new byte[1048576]; // Buffer with 1 MB size
                        // Each pass asks for at most the bytes still owed, capped at the 1 MB
                        // buffer. For a 2.5 MB range it requests 1 MB, 1 MB and then the remaining
                        // 0.5 MB, so nothing beyond the range end is sent.
                        while (count < length) {
                            if (count + 1048576 >= length) {
                                bytesRead = input.read(buf, 0, (int) (length - count));
                            } else {
                                bytesRead = input.read(buf, 0, buf.length);
                            }
                            dataOut.write(buf, 0, bytesRead);
                            count += bytesRead;
                        }
                        dataOut.flush();
                    }

                    return;
                } else {
                    int bytesRead;
                    // Two or more ranges produce a multipart/byteranges body. Each part is a
                    // boundary line, its own Content-Type and Content-Range lines, a blank line,
                    // the data and a CRLF, and a closing boundary line follows the last part.
                    String boundary = "2a9bcf446e0ff";
                    String mimeType = responder.getMimeType(headers.get("File"));
                    int multipartLength = 0;
                    for (NetworkUtils.ByteRange range : ranges) {
                        long from = range.start;
                        long to = range.end;
                        long fileSize = file.length();
                        long length = range.length;
                        // Content-Length must be known before any part is written, so this sum
                        // counts, character for character, what the writing loop below prints. It
                        // assumes contentRangeHeader yields 'Content-Range: bytes from-to/size',
                        // and any change to the part layout must be mirrored here. Example: range
                        // 0-99 of a 1000-byte file gives 21+1+1+2+1+4 = 30 characters for that
                        // line, plus 2 for its CRLF.
                        multipartLength += "--".length() + boundary.length() + "\r\n".length() +
                                "Content-Type: ".length() + mimeType.length() + "\r\n".length() +
                                /* Content-Range field */ "Content-Range: bytes ".length() +
                                String.valueOf(from).length() + "-".length() + String.valueOf(to).length() + "/".length() +
                                String.valueOf(fileSize).length() +
                                "\r\n".length() +
                                /* CRLF */ "\r\n".length() +
                                /* Data */ length +
                                /* CRLF */ "\r\n".length();
                    }

                    // Adds the closing delimiter line ('--', the boundary, '--', CRLF) that is
                    // written after the last part.
                    multipartLength += "--".length() + boundary.length() + "--".length() + "\r\n".length();

                    String statusHeader = "HTTP/1.1 206 Partial Content\r\n" +
                            "Date: " + DateFormatter.format(new Date()) + "\r\n" +
                            responder.buildCommonHeaders(file) +
                            "Accept-Ranges: bytes" + "\r\n" +
                            "Content-Type: " + "multipart/byteranges; boundary=" + boundary + "\r\n" +
                            "Content-Length: " + multipartLength + "\r\n";

                    out.print(statusHeader);
                    out.print("\r\n");
                    out.flush();
                    for (NetworkUtils.ByteRange range : ranges) {
                        long from = range.start;
                        long fileSize = file.length();
                        long length = range.length;
                        // Part headers go through out and part data through dataOut, with a flush
                        // between them so the two stay in order on the wire.
                        String contentHeader = "--" + boundary + "\r\n" +
                                "Content-Type: " + mimeType + "\r\n" +
                                NetworkUtils.contentRangeHeader(range, fileSize) + "\r\n";
                        out.print(contentHeader);
                        out.print("\r\n");
                        out.flush();
                        // The file is reopened and repositioned for every part, so ranges are
                        // served as listed, even when they overlap or descend.
                        try (FileInputStream fis = AssetLoader.openFile(headers.get("File"))) {
                            fis.getChannel().position(from);

                            BufferedInputStream input = new BufferedInputStream(fis);
                            long count = 0;
                            byte[] buf = new byte[1048576]; // Buffer with 1 MB size
                            while (count < length) {
                                if (count + 1048576 >= length) {
                                    bytesRead = input.read(buf, 0, (int) (length - count));
                                } else {
                                    bytesRead = input.read(buf, 0, buf.length);
                                }
                                dataOut.write(buf, 0, bytesRead);
                                count += bytesRead;
                            }
                            dataOut.flush();
                        }

                        // This trailing CRLF, already counted in multipartLength, separates the
                        // part data from the next boundary.
                        out.print("\r\n");
                        out.flush();
                    }

                    String contentEnd = "--" + boundary + "--" + "\r\n";
                    out.print(contentEnd);
                    out.flush();

                    return;
                }
            }
        } else if (Objects.equals(headers.get("Method"), "POST")) {
            // POST is not served: it gets a 501 and the socket is closed here.
            NetworkUtils.logWarning(socket.getInetAddress(),
                        "POST method is not yet implemented");
                responder.writeErrorResponse(501, out);
                socket.close();
        }
    }

    /**
     * Rejects a null header map with 400 and an empty one with 413 before any body is read. A
     * request that passes both checks has its body spooled, its method checked and is then
     * dispatched.
     */
    @Override
    public void run() {
        PrintWriter out = null;
        BufferedReader in = null;
        BufferedOutputStream dataOut = null;
        BufferedInputStream is;
        try {
            // Disables Nagle's algorithm so small header writes go out at once, and turns on TCP
            // keep-alive probes.
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);

            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // The writer encodes header text as UTF-8, while dataOut wraps the same output stream
            // to carry raw body bytes.
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            is = new BufferedInputStream(socket.getInputStream());
            dataOut = new BufferedOutputStream(socket.getOutputStream());
            // Read HTTP headers and parse out the request header.
            Map<String, String> headers = responder.parseHeaders(is);

            // parseHeaders reports a malformed request with null. An empty map is treated as an
            // oversized request and answered with 413. Both cases close the socket after the error
            // response.
            if (headers == null) {
                NetworkUtils.logAccess(socket.getInetAddress(), "", "", "", 400, 0, "");
                NetworkUtils.logWarning(socket.getInetAddress(),
                        String.format("Malformed request received from client %s",
                                socket.getInetAddress().toString()));
                responder.writeErrorResponse(400, out);

                socket.close();
                return;
            } else if (headers.isEmpty()) {
                NetworkUtils.logAccess(socket.getInetAddress(), "", "",
                        headers.get("Request"),
                        413, 0, headers.get("User-Agent"));
                NetworkUtils.logWarning(socket.getInetAddress(),
                        "Payload provided by client exceeds 8KB");
                responder.writeErrorResponse(413, out);

                socket.close();
                return;
            }
            // A missing Content-Length counts as zero, so no body is read. A non-numeric value
            // throws NumberFormatException, which the catch below answers with 400.
            int contentLength = Integer.parseInt(headers.getOrDefault("Content-Length", "0"));
            String payloadCache = null;
            if (contentLength > 0) {
                // The body goes to a temp file in the app cache directory. It is read in 8 KB
                // chunks until the received count reaches contentLength or the stream ends, and
                // the file's path is passed on as payloadCache.
                File tempFile = File.createTempFile("upload", ".tmp",
                        CoreApplication.instance.getCacheDir());
                FileOutputStream fos = new FileOutputStream(tempFile);

                // Allocate some reasonable size
                byte[] buf = new byte[8192];
                int received = 0;
                int read;
                while (received < contentLength && (read = is.read(buf, 0, buf.length)) != -1) {
                    received += read;
                    fos.write(buf, 0, read);
                }
                fos.flush();
                payloadCache = tempFile.getAbsolutePath();
                fos.close();
            }

            Log.d("NiM/UnsecuredWebClient", "checkAuthentication not supported in this flavour");

            try {
                // A rejected method returns here, and the inner finally still deletes the spooled
                // body.
                if (!checkMethod(headers, out)) return;

                handleRequest(headers, contentLength, payloadCache, out, dataOut);
            } finally {
                // The uploaded body is kept only while its request is handled
                if (payloadCache != null) new File(payloadCache).delete();
            }
        } catch (SSLHandshakeException e) {
            // A failed TLS handshake is only logged at debug level, and no response is written.
            Log.d("NiM/UnsecuredWebClient", "handleSslHandshakeError not supported in this flavour");
        } catch (IOException e) {
            NetworkUtils.logError(socket.getInetAddress(),
                    String.format("The following IOException occurred: %s", e.getMessage()));
            e.printStackTrace();
            // out is still null when the failure happened before the writer was created.
            responder.writeErrorResponse(500, out);
        } catch (NumberFormatException e) {
            // A Content-Length that is not a number
            responder.writeErrorResponse(400, out);
        } finally {
            // Closes the reader, the writer, the data stream and the socket. Any exception during
            // closing is only logged, without a client address.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (dataOut != null) {
                    dataOut.close();
                }
                socket.close();
            } catch (Exception e) {
                String errorMessage = String.format(
                        "The following exception occurred during stream closure: %s",
                        e.getMessage());
                NetworkUtils.logError(null, errorMessage);
            }
        }
    }
}
