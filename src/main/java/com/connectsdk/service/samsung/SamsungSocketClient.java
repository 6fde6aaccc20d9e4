package com.connectsdk.service.samsung;

/**
 * One connection to a Samsung TV, made for its series by SamsungBuilderSocketClient. It reports to
 * its listener and builds its messages with its own message builder.
 */
public interface SamsungSocketClient {
    void setListener(SamsungSocketClientListener listener);

    SamsungMessageBuilder getMessageBuilder();

    void connect();

    void disconnect();

    void sendData(Object data);

    boolean isConnected();

    boolean touchEnabled();
}
