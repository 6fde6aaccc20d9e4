package io.socket;

/**
 * STAND-IN for the socket.io 0.9 client's acknowledgement (the client is not served by a
 * registry); SocketIO hands none on, as nothing here answers an acknowledgement.
 */
public interface IOAcknowledge {
}
