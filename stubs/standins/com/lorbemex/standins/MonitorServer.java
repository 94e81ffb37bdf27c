/*
 * Stand-in for the monitor server, the game's server that follows each nebulizer and commands it.
 * Plain: the http paths the app calls and the devices' web socket, all on one port.
 *
 * Start it with
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.lorbemex.standins.MonitorServer -Dexec.args=8080
 * and point the app at it with the setting "host" = "127.0.0.1:8080" in the "server" preferences.
 * Each line typed on its standard input ("onoff", "value,45") goes to the connected web sockets.
 */
package com.lorbemex.standins;

import fi.iki.elonen.NanoWSD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonitorServer extends NanoWSD {
    private static final Pattern PET_NUMBERS = Pattern.compile("\"petNumbers\":\\[([^\\]]*)\\]");

    /** The body last sent to each path under each key, as "key path". */
    public final Map<String, String> sent = new ConcurrentHashMap<>();
    /** Each key's score: game/end's petNumbers add to it, jifen/prize spends it. */
    public final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

    public MonitorServer(int port) {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        MonitorServer server = new MonitorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start(0, false);
        System.out.println("monitor stand-in on port " + server.getListeningPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.command(line.trim());
        }
        server.stop();
    }

    /** Sends a command to every connected device. */
    public void command(String text) {
        for (WebSocket socket : sockets) {
            try {
                socket.send(text);
            } catch (IOException e) {
                sockets.remove(socket);
            }
        }
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        System.out.println("web socket " + handshake.getUri() + "?" + handshake.getQueryParameterString());
        return new WebSocket(handshake) {
            @Override
            protected void onOpen() {
                sockets.add(this);
            }

            @Override
            protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
                sockets.remove(this);
            }

            @Override
            protected void onMessage(WebSocketFrame message) {
            }

            @Override
            protected void onPong(WebSocketFrame pong) {
            }

            @Override
            protected void onException(IOException exception) {
                sockets.remove(this);
            }
        };
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String key = session.getHeaders().get("key");
        String path = session.getUri();
        String body = "";
        if (session.getMethod() == Method.POST) {
            Map<String, String> files = new HashMap<>();
            try {
                session.parseBody(files);
            } catch (IOException | ResponseException e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
            }
            body = files.getOrDefault("postData", "");
        }
        System.out.println(session.getMethod() + " " + path + " key=" + key + " " + body);
        sent.put(key + " " + path, body);
        int score = scores.getOrDefault(key, 0);
        String answer;
        switch (path) {
            case "/monitor/api/app/register":
            case "/monitor/api/app/state":
            case "/monitor/api/app/game/start":
                answer = "{\"status\":0}";
                break;
            case "/monitor/api/app/game/end":
                Matcher pets = PET_NUMBERS.matcher(body);
                if (pets.find()) {
                    for (String number : pets.group(1).split(",")) {
                        score += Integer.parseInt(number.trim());
                    }
                }
                scores.put(key, score);
                answer = "{\"status\":0}";
                break;
            case "/monitor/api/app/game/info":
                answer = "{\"status\":0,\"petLevel\":" + Math.min(5, score / 10) + ",\"score\":" + score
                        + ",\"rank\":" + rank(score) + "}";
                break;
            case "/monitor/api/app/game/petmsg":
                answer = "{\"msg\":\"Breathe slowly and deeply: every bubble feeds your pet.\"}";
                break;
            case "/monitor/api/app/jifen/prize":
                scores.put(key, 0);
                answer = "{\"code\":\"" + key + "-" + score + "\"}";
                break;
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, path);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer);
    }

    /** 1 for the best score kept, one more for each key with a higher score. */
    private int rank(int score) {
        int rank = 1;
        for (int other : scores.values()) {
            if (other > score) {
                rank++;
            }
        }
        return rank;
    }
}
