/*
 * Concrete request handler that adds nothing to the inherited request processing.
 */
package app.http;

import java.net.Socket;

public class UnsecuredRequestHandler extends HttpRequestHandler {

    public UnsecuredRequestHandler(HttpServer responder, Socket socket) {
        super(responder, socket);
    }
}
