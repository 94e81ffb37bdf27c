/*
 * Stand-in for the Autobahn Android web socket client (see WebSocketConnection): a connection that
 * cannot be made.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
