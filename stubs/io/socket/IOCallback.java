package io.socket;

import com.google.gson.JsonElement;

/**
 * STAND-IN for the socket.io 0.9 client's callback (the client is not served by a registry):
 * what SocketIO tells of its connection and of the frames the server sends.
 */
public interface IOCallback {
    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JsonElement json, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, JsonElement... args);

    void onError(SocketIOException socketIOException);
}
