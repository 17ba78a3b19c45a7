/*
 * Builds and writes a complete HTML error response for a status code. When default errors are
 * configured, the body comes from a raw resource template. Otherwise it comes from a custom
 * /errors/<code>.html file. An inline fallback page is used when the template or file can't be
 * used. Placeholder tokens are replaced with the code, title and message from the inherited status
 * table. The status line, date, shared headers, content headers and, for 405, an Allow header are
 * then written before the body.
 */
package app.http;

import app.core.CoreApplication;
import app.model.HttpStatus;
import app.server.util.AssetLoader;
import app.server.util.NetworkUtils;
import app.util.DateFormatter;
import app.util.StringUtils;

import com.dortadex.webserver.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * HTTP server that renders error pages from the built-in template or from custom error files.
 */
public class ErrorPageServer extends HttpServer
{

    /**
     * Writes an error response.
     */
    @Override
    public void writeErrorResponse(int code, PrintWriter out)
    {
        // Set on every branch below; the headers need its final UTF-8 length before anything is
        // written.
        String responseBody;
        if (CoreApplication.instance.config.useDefaultErrors) {
            String template;
            try {
                template = AssetLoader.readRawResourceAsString(R.raw.errorpage);
            } catch (IOException ex) {
                ex.printStackTrace();
                NetworkUtils.logError(
                        null,
                        "Failed to obtain built-in error template"
                );

                // Carries the same placeholders as the resource template, so the replace chain
                // below works unchanged when the resource can't be read.
                template = "<!DOCTYPE html><html><head><title>Error ##ERROR_CODE## - ##ERROR_TITLE##</title></head><body><h1>Error ##ERROR_CODE## - ##ERROR_TITLE##</h1><h2>##ERROR_MESSAGE##</h2></body></html>";
            }
            // Only codes put into the status table by the HttpServer constructor work here; any
            // other code throws NullPointerException before anything is written.
            HttpStatus status = Objects.requireNonNull(statuses.get(code));
            responseBody = template.replace("##ERROR_CODE##", status.getCode())
                    .replace("##ERROR_TITLE##", status.title)
                    .replace("##ERROR_MESSAGE##", status.message);
        } else {
            // Locale.UK keeps %d in ASCII digits, so code 404 maps to /errors/404.html.
            final String errorFile = String.format(Locale.UK, "/errors/%d.html", code);

            // A missing file still yields a page, with a notice appended so the absent custom page
            // shows in the response.
            if (!AssetLoader.fileExists(errorFile)) {
                HttpStatus status = Objects.requireNonNull(statuses.get(code));
                responseBody = "<!DOCTYPE html><html><head><title>Error ##ERROR_CODE## - ##ERROR_TITLE##</title></head><body><h1>Error ##ERROR_CODE## - ##ERROR_TITLE##</h1><h2>##ERROR_MESSAGE##</h2><br><h1>-- Custom Error Page Not Found --</h1></body></html>"
                        .replace("##ERROR_CODE##", status.getCode())
                        .replace("##ERROR_TITLE##", status.title)
                        .replace("##ERROR_MESSAGE##", status.message);
            } else {
                // try-with-resources closes the stream even when reading throws.
                try (FileInputStream is = AssetLoader.openFile(errorFile)) {
                    StringBuilder sb = new StringBuilder();
                    Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
                    char[] buff = new char[1024];
                    int read = reader.read(buff);
                    while (read > 0) {
                        sb.append(buff, 0, read);
                        read = reader.read(buff);
                    }
                    responseBody = sb.toString();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    HttpStatus status = Objects.requireNonNull(statuses.get(code));
                    responseBody = "<!DOCTYPE html><html><head><title>Error ##ERROR_CODE## - ##ERROR_TITLE##</title></head><body><h1>Error ##ERROR_CODE## - ##ERROR_TITLE##</h1><h2>##ERROR_MESSAGE##</h2><br><h2>-- Custom Error Page Load Failed --</h2></body></html>"
                            .replace("##ERROR_CODE##", status.getCode())
                            .replace("##ERROR_TITLE##", status.title)
                            .replace("##ERROR_MESSAGE##", status.message);
                }
            }
        }

        // Looked up again because the earlier status variables are scoped to their branches.
        HttpStatus status = Objects.requireNonNull(statuses.get(code));
        out.print(status.statusLine + "\r\n");
        out.print("Date: " + DateFormatter.format(new Date()) + "\r\n");

        out.print(buildCommonHeaders(null));

        out.print("Content-type: " + "text/html" + "\r\n");
        // Counts bytes, not chars: "é" is 1 char but 2 UTF-8 bytes, so a body with non-ASCII text
        // needs this count.
        out.print("Content-length: " + responseBody.getBytes(StandardCharsets.UTF_8).length + "\r\n");

        if (code == 405) {
            StringBuilder sb = StringUtils.newBuilder("Allow: ");
            if (allowedMethods.size() > 0) {
                StringBuilder methodList = new StringBuilder();
                for (String method : allowedMethods) {
                    methodList.append(method).append(",");
                }
                // Drops the trailing comma, so the default list gives "Allow: GET,HEAD"; with an
                // empty list only the prefix is printed.
                methodList.deleteCharAt(methodList.length() - 1);
                sb.append(methodList);
            }
            out.print(sb.toString() + "\r\n");
        }

        // The blank line ends the header block, and the flush sends the headers before the body.
        out.print("\r\n");
        out.flush();

        out.write(responseBody);
        out.flush();
    }

}
