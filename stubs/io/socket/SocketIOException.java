package io.socket;

/**
 * STAND-IN for the socket.io 0.9 client's error (the client is not served by a registry).
 */
public class SocketIOException extends Exception {
    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
