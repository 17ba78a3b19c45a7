/*
 * Drives the real HTTP server over raw sockets against a temporary root holding known files, an
 * index page at the top and in sub, and an empty folder. Each test starts the server through the
 * settings and home screens, then changes fields of the shared ServerConfig between requests. The
 * same running server then answers differently, which requires the config to be read per request.
 * Replies are compared as text: the status line, exact header lines ending in CRLF, and the body
 * after the first blank line.
 */
package com.dortadex.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import app.core.CoreApplication;
import app.core.ServerConfig;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends TestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File root;

    @Before
    public void makeRoot() throws Exception {
        root = folder.getRoot();
        // "Hello, world!" is 13 bytes; the Content-Length 13 and the range totals /13 below come
        // from it.
        write("hello.txt", "Hello, world!");
        write("data.bin", "0123");
        write("index.html", "root index");
        write("sub/index.htm", "sub index");
        // A folder with no files and no index page, refused with 403 once listing is off.
        new File(root, "empty").mkdir();
    }

    private void write(String path, String text) throws Exception {
        File file = new File(root, path);
        // Needed for nested paths such as sub/index.htm and errors/404.html, the latter written
        // while the server is already running.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static ServerConfig config() {
        // Returns the live application config, so an assignment in a test takes effect on the next
        // request.
        return CoreApplication.instance.config;
    }

    @Test
    public void servesFilesWithTheirTypeAndOptionalHeaders() throws Exception {
        int port = startServer(root);
        String reply = get(port, "/hello.txt");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(reply.contains("Content-Type: text/plain\r\n"));
        assertTrue(reply.contains("Content-Length: 13\r\n"));
        assertTrue(reply.contains("Server: "));
        assertTrue(reply.contains("Last-Modified: "));
        assertFalse(reply.contains("Cache-Control"));
        assertEquals("Hello, world!", body(reply));
        // The .bin file falls back to the generic application/octet-stream type.
        assertTrue(get(port, "/data.bin").contains("Content-Type: application/octet-stream\r\n"));

        config().noCaching = true;
        config().showServerDetail = false;
        config().showLastModified = false;
        // HEAD still reports the full length of 13, and the headers the three flags above switched
        // on or off are checked on this one reply.
        reply = http(port, "HEAD /hello.txt HTTP/1.1\r\n\r\n");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(reply.contains("Content-Length: 13\r\n"));
        assertTrue(reply.contains("Cache-Control: no-store\r\n"));
        assertFalse(reply.contains("Server: "));
        assertFalse(reply.contains("Last-Modified: "));
    }

    @Test
    public void servesByteRanges() throws Exception {
        int port = startServer(root);
        String reply = http(port, "GET /hello.txt HTTP/1.1\r\nRange: bytes=0-4\r\n\r\n");
        assertTrue(reply, reply.startsWith("HTTP/1.1 206 Partial Content\r\n"));
        assertTrue(reply.contains("Content-Range: bytes 0-4/13\r\n"));
        assertEquals("Hello", body(reply));
        // A suffix range longer than the file is clamped to the whole file: -100 on 13 bytes gives
        // bytes 0-12/13.
        reply = http(port, "GET /hello.txt HTTP/1.1\r\nRange: bytes=-100\r\n\r\n");
        assertTrue(reply, reply.contains("Content-Range: bytes 0-12/13\r\n"));
        assertEquals("Hello, world!", body(reply));

        reply = http(port, "GET /hello.txt HTTP/1.1\r\nRange: bytes=0-1, 7-11\r\n\r\n");
        assertTrue(reply.contains("Content-Type: multipart/byteranges; boundary="));
        // Takes the value of the first Content-Length header; it must equal the whole multipart
        // body, boundaries and part headers included.
        String length = reply.split("Content-Length: ")[1].split("\r\n")[0];
        assertEquals(body(reply).length(), Integer.parseInt(length));
        // Bytes 7 to 11 of "Hello, world!" are "world".
        assertTrue(body(reply).contains("Content-Range: bytes 7-11/13\r\n\r\nworld\r\n"));

        // Start 20 lies past the 13-byte file, so no part of the range can be served.
        assertTrue(http(port, "GET /hello.txt HTTP/1.1\r\nRange: bytes=20-30\r\n\r\n")
                .startsWith("HTTP/1.1 416 "));
    }

    @Test
    public void servesFoldersAsListingOrIndexPage() throws Exception {
        int port = startServer(root);
        config().listDirectories = true;
        String listing = body(get(port, "/sub/"));
        assertTrue(listing, listing.contains("href=\"/sub/index.htm\""));
        // The listing links to an icon under /nimwebres, which the server serves itself as
        // image/png although no such file is in the root.
        assertTrue(listing.contains("/nimwebres/file.png"));
        assertTrue(get(port, "/nimwebres/file.png").contains("Content-Type: image/png\r\n"));

        config().listDirectories = false;
        // With listing off, a folder request serves index.htm in sub and index.html at the top.
        assertEquals("sub index", body(get(port, "/sub/")));
        assertEquals("root index", body(get(port, "/")));
        assertTrue(get(port, "/empty/").startsWith("HTTP/1.1 403 "));
    }

    @Test
    public void answersErrorsWithBuiltInOrCustomPages() throws Exception {
        int port = startServer(root);
        String reply = get(port, "/missing.txt");
        assertTrue(reply, reply.startsWith("HTTP/1.1 404 Not Found\r\n"));
        assertTrue(body(reply).contains("page not found"));
        // A path climbing above the root is refused rather than resolved.
        assertTrue(get(port, "/../x").startsWith("HTTP/1.1 403 "));
        reply = http(port, "DELETE /hello.txt HTTP/1.1\r\n\r\n");
        assertTrue(reply, reply.startsWith("HTTP/1.1 405 "));
        assertTrue(reply.contains("Allow: GET,HEAD"));
        // The three 400 cases: a line that is not method, path and version, a bad percent escape,
        // and a line holding one word only.
        assertTrue(http(port, "nonsense\r\n\r\n").startsWith("HTTP/1.1 400 "));
        assertTrue(http(port, "GET /%zz HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 400 "));
        assertTrue(http(port, "HTTP\r\n\r\n").startsWith("HTTP/1.1 400 "));
        assertTrue(http(port, "POST /hello.txt HTTP/1.1\r\nContent-Length: 5\r\n\r\nhello").startsWith("HTTP/1.1 405 "));
        // The refused POST body must leave no file starting with "upload" in the cache directory.
        assertArrayEquals(new String[0], app.getCacheDir().list((dir, name) -> name.startsWith("upload")));

        config().useDefaultErrors = false;
        // With built-in pages off and no 404 page in the root yet, the reply still carries a
        // fallback page with this text.
        assertTrue(body(get(port, "/missing.txt")).contains("Custom Error Page Not Found"));
        write("errors/404.html", "my 404 \u00fc");
        reply = get(port, "/missing.txt");
        // The reply is read as ISO-8859-1, so re-encoding the body to bytes and decoding it as
        // UTF-8 restores the ü and shows the file was sent byte for byte.
        assertEquals("my 404 \u00fc", new String(body(reply).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        // The value equals the body length in ISO-8859-1 characters, which is its byte count: "my
        // 404 " is 7 bytes and ü is 2 more in UTF-8, so 9.
        assertTrue(reply, reply.contains("Content-length: " + body(reply).length() + "\r\n"));
        // The error page file must be closed again after it is sent, checked through the process's
        // descriptor table.
        assertEquals(0, openHandles(new File(root, "errors/404.html")));
    }

    /** How many of this process's open file descriptors point at file. */
    private static long openHandles(File file) throws Exception {
        String path = file.getCanonicalPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(fd -> {
                try {
                    // Each entry in /proc/self/fd is a symbolic link to the open file, compared
                    // with the canonical path so that symlinked temporary folders still match.
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (Exception gone) {
                    // A descriptor can close between listing and reading its link; such entries
                    // are not counted.
                    return false;
                }
            }).count();
        }
    }
}
