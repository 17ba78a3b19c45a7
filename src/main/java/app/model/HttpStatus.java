/*
 * Carries the four values an error response needs, all final and set once by the constructor;
 * getCode turns the number into text, so 404 becomes "404".
 */
package app.model;

/**
 * One HTTP status: its code, the title and message of its error page, and its status line.
 */
public class HttpStatus {

    public final int code;
    public final String title;
    public final String message;
    public final String statusLine;

    public HttpStatus(int code, String title, String message, String statusLine) {
        this.code = code;
        this.title = title;
        this.message = message;
        this.statusLine = statusLine;
    }

    /**
     * The code as text, for the error page templates.
     */
    public String getCode() {
        return String.valueOf(code);
    }
}
