// Stand-in for the game's servers (not part of this project), on 127.0.0.1 at a free port, for
// the tests and the launcher:
// - login over HTTP: POST /pull with the form fields sessionID, encoding and data answers
//   {"data": <the base64-decoded data>}; data that does not decode gets 400;
// - socket.io (the protocol of socket.io-client 1.0.x): "subscribe" with a session id is answered
//   with a "message" that carries the session id, and "pull" is acked with the data it was sent.
package fun.logic.game.ginrummy.android;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {
    public static HttpServer startHttp() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pull", exchange -> {
            int status = 400;
            String answer = "data does not decode";
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            for (String field : form.split("&")) {
                try {
                    if (field.startsWith("data=")) {
                        byte[] data = Base64.getDecoder().decode(URLDecoder.decode(field.substring(5), UTF_8));
                        answer = new JSONObject().put("data", new JSONObject(new String(data, UTF_8))).toString();
                        status = 200;
                    }
                } catch (IllegalArgumentException | JSONException e) {
                    // answered with 400
                }
            }
            byte[] body = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static SocketIOServer startSocketIO() throws IOException {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            config.setPort(free.getLocalPort());
        }
        SocketIOServer server = new SocketIOServer(config);
        server.addEventListener("subscribe", String.class, (client, sessionID, ack) -> client.sendEvent("message", sessionID));
        server.addEventListener("pull", String.class, (client, data, ack) -> ack.sendAckData(data));
        server.start();
        return server;
    }
}
