/*
 * Stand-in for the Autobahn Android web socket client, which no registry serves: only the members
 * BaseActivity calls, handing the work on to Java-WebSocket's client. The handler is called on the
 * main thread.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient mClient;

    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        try {
            mClient = new WebSocketClient(new URI(wsUri)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onOpen();
                        }
                    });
                }

                @Override
                public void onMessage(final String message) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onTextMessage(message);
                        }
                    });
                }

                @Override
                public void onClose(final int code, final String reason, boolean remote) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes on Java-WebSocket's close code as it is, where Autobahn's
                            // handler receives Autobahn's own close codes.
                            handler.onClose(code, reason);
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                }
            };
        } catch (URISyntaxException e) {
            throw new WebSocketException(e.getMessage());
        }
        mClient.connect();
    }

    public boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    public void disconnect() {
        mClient.close();
    }
}
