/*
 * Stand-in for the Autobahn Android web socket client (see WebSocketConnection): the events
 * BaseActivity handles.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
