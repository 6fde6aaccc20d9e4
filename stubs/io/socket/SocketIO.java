/*
 * Runs one socket.io 0.9 session over okhttp, calling back on okhttp's own threads. connect()
 * stores the callback before any frame can arrive. The handshake reply supplies the session id for
 * the websocket URL. Frames parses each text frame for the callback, and connected turns true only
 * when the server's connect frame names this endpoint.
 */
package io.socket;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * STAND-IN for the socket.io 0.9 Java client, which no registry serves: a small working client
 * over okhttp's websocket. The URL's path names the endpoint. connect() asks GET /socket.io/1/
 * for a session id ("sid:heartbeat:close:transports"), opens /socket.io/1/websocket/sid, joins
 * the endpoint when the server sends 1::, answers each heartbeat 2:: and hands message (3),
 * JSON (4), event (5), error (7) and disconnect (0) frames to the callback. send() writes a
 * message frame; disconnect() writes 0:: and closes.
 */
public class SocketIO {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final HttpUrl handshakeUrl;
    private final String endpoint;
    private IOCallback callback;
    private WebSocket webSocket;
    private volatile boolean connected;

    public SocketIO(String url) throws MalformedURLException {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new MalformedURLException(url);
        }
        handshakeUrl = parsed.newBuilder().encodedPath("/socket.io/1/").build();
        endpoint = parsed.encodedPath().equals("/") ? "" : parsed.encodedPath();
    }

    public void connect(IOCallback callback) {
        this.callback = callback;
        HTTP.newCall(new Request.Builder().url(handshakeUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    fail(new IOException("handshake answered " + response.code()));
                    return;
                }
                // Only the session id is read; the heartbeat and close timeouts after it are
                // ignored, so no timer notices a silent server, whereas the socket.io 0.9 client
                // drops a connection whose heartbeats stop.
                HttpUrl url = handshakeUrl.newBuilder().addPathSegment("websocket").addPathSegment(body.split(":")[0]).build();
                webSocket = HTTP.newWebSocket(new Request.Builder().url(url).build(), new Frames());
            }
        });
    }

    public void send(String message) {
        webSocket.send("3::" + endpoint + ":" + message);
    }

    public void disconnect() {
        if (webSocket != null) {
            webSocket.send("0::" + endpoint);
            webSocket.close(1000, null);
        }
        closed();
    }

    public boolean isConnected() {
        return connected;
    }

    private void fail(Throwable cause) {
        connected = false;
        callback.onError(new SocketIOException(cause.getMessage(), cause));
    }

    private void closed() {
        if (connected) {
            connected = false;
            callback.onDisconnect();
        }
    }

    private class Frames extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            // type:id:endpoint:data
            String[] frame = text.split(":", 4);
            String data = frame.length > 3 ? frame[3] : "";
            switch (frame[0]) {
                case "1":
                    if (frame.length > 2 && frame[2].equals(endpoint)) {
                        connected = true;
                        callback.onConnect();
                    } else {
                        socket.send("1::" + endpoint);
                    }
                    break;
                case "2":
                    socket.send("2::");
                    break;
                case "3":
                    callback.onMessage(data, null);
                    break;
                case "4":
                    callback.onMessage(JsonParser.parseString(data), null);
                    break;
                case "5":
                    JsonObject event = JsonParser.parseString(data).getAsJsonObject();
                    JsonArray args = event.has("args") ? event.getAsJsonArray("args") : new JsonArray();
                    JsonElement[] values = new JsonElement[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = args.get(i);
                    }
                    callback.on(event.get("name").getAsString(), null, values);
                    break;
                case "7":
                    fail(new IOException(data));
                    break;
                case "0":
                    closed();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            closed();
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (connected) {
                closed();
            } else {
                fail(t);
            }
        }
    }
}
