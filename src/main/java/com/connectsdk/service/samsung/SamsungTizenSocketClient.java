/*
 * Connects to a Samsung Tizen TV over a secure WebSocket on port 8002 using OkHttp, and builds
 * remote-control messages as org.json objects. connect() appends the saved pairing token, if there
 * is one, to the URL. The "ms.channel.connect" reply supplies the channel id stored in UUID, which
 * keep-alive pings are addressed to, and a token that is saved to the service config for later
 * connects. Other incoming events toggle touchEnabled, which the builder reads to pick Press over
 * Click for arrow keys, and drive the listener's keyboard, denial, timeout and close callbacks.
 * The ws field doubles as the connection flag: it is set when a socket is opened and cleared on
 * close, failure or disconnect.
 */
package com.connectsdk.service.samsung;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;

import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.service.SamsungService;
import com.connectsdk.service.config.SamsungServiceConfig;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

class SamsungTizenSocketClient implements SamsungSocketClient {

    /**
     * May be null. While it is null, every incoming message is ignored, including the connect
     * reply that sets UUID and the token.
     */
    private SamsungSocketClientListener listener = null;
    private OkHttpClient client;
    /**
     * Set as soon as connect() opens a socket, before the handshake finishes, so isConnected() can
     * be true while the socket is still connecting.
     */
    private WebSocket ws = null;
    /**
     * Channel id taken from the "ms.channel.connect" event; until it is set, keepAliveData returns
     * null.
     */
    private String UUID = null;
    private SamsungService service;
    private SamsungTizenMessageBuilder messageBuilder;
    /**
     * Starts true and is reset to true on each connect reply; touchEnable and touchDisable events
     * change it in between.
     */
    private Boolean touchEnabled = true;

    private final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};

    private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return !TextUtils.isEmpty(hostname);
        }
    };

    public SamsungTizenSocketClient(SamsungService mainService) {
        messageBuilder = new SamsungTizenMessageBuilder();
        service = mainService;
        setupHttpClient();
    }

    /**
     * Builds the OkHttp client from the SSL socket factory, trust manager and hostname verifier
     * defined above. Any failure during setup is rethrown as an unchecked exception, which also
     * escapes the constructor.
     */
    private void setupHttpClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustAllCerts[0]);
            builder.hostnameVerifier(hostnameVerifier);
            client = builder.build();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void setListener(SamsungSocketClientListener clientListener) {
        listener = clientListener;
    }

    @Override
    public SamsungMessageBuilder getMessageBuilder() {
        return messageBuilder;
    }

    /**
     * An open socket is first closed with the normal close code 1000, so each call starts a fresh
     * connection.
     */
    @Override
    public void connect() {
        if (isConnected()) {
            ws.close(1000, null);
            ws = null;
        }
        // The dispatcher's executor is shut down at the end of each connect, so a later call
        // rebuilds the client here before it opens a new socket.
        if (client.dispatcher().executorService().isShutdown())
            setupHttpClient();
        String ipAddress = service.getServiceDescription().getIpAddress();
        SamsungServiceConfig config = (SamsungServiceConfig)service.getServiceConfig();
        String connectQueryAppname = "cmVtb3RpZQ==";
        String token = config.getToken();
        String url = "wss://" + ipAddress + ":8002/api/v2/channels/samsung.remote.control?name=" + connectQueryAppname;

        // Only a non-empty saved token is appended to the URL.
        if(token != null && token.length() != 0)
            url += "&token=" + token;

        Request request = new Request.Builder().url(url).build();

        ws = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);

                if (text == null || text.length() == 0)
                    return;
                if (listener == null)
                    return;

                try {
                    JSONObject root = new JSONObject(text);
                    String eventString = root.getString("event");

                    // Event names are compared without regard to case. "channel.ping" events are
                    // skipped, and unknown events fall through every branch without effect.
                    if (!eventString.equalsIgnoreCase("channel.ping")) {
                        if (eventString.equalsIgnoreCase("ms.remote.touchEnable")) {
                            touchEnabled = true;
                        }
                        else if (eventString.equalsIgnoreCase("ms.remote.touchDisable")) {
                            touchEnabled = false;
                        }
                        else if (eventString.equalsIgnoreCase("ms.channel.connect")) {
                            // A missing data object or id throws JSONException, which the outer
                            // catch prints, so onConnectSucceded is not called. The token is
                            // optional: if it is absent, the inner catch swallows the error and
                            // the stored token is left unchanged.
                            JSONObject data = root.getJSONObject("data");
                            UUID = data.getString("id");
                            try {
                                String token = root.getJSONObject("data").getString("token");
                                if(token != null) {
                                    config.setToken(token);
                                }
                             } catch (Exception ex) {}
                            touchEnabled = true;
                            listener.onConnectSucceded();
                        }
                        else if (eventString.equalsIgnoreCase("ms.remote.imeStart")) {
                            TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                            statusInfo.setFocused(true);
                            listener.onOpenKeyboard(statusInfo);
                        }
                        else if (eventString.equalsIgnoreCase("ms.remote.imeEnd")) {
                            TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                            statusInfo.setFocused(false);
                            listener.onCloseKeyboard(statusInfo);
                        }
                        else if (eventString.equalsIgnoreCase("ms.channel.unauthorized")) {
                            listener.onConnectDenied();
                        }
                        else if(eventString.equalsIgnoreCase("ms.error")) {
                            // An "ms.error" counts as a denial only when its data string is "no
                            // authorized", in any case.
                            String value = root.getString("data");
                            if(value != null && value.equalsIgnoreCase("no authorized")) {
                                listener.onConnectDenied();
                            }
                        }
                        else if(eventString.equalsIgnoreCase("ms.channel.timeOut")) {
                            listener.onConnectTimeout();
                        }
                        else if (eventString.equalsIgnoreCase("ms.remote.imeUpdate")) {
                            // The data is Base64-encoded UTF-8 text and is reported as focused
                            // keyboard content through onOpenKeyboard. If that encoding is
                            // unsupported, only a stack trace is printed.
                            String value = root.getString("data");
                            try {
                                byte[] decoded = Base64.decode(value, Base64.DEFAULT);
                                String content = new String(decoded, "UTF-8");
                                TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                                statusInfo.setContent(content);
                                statusInfo.setFocused(true);
                                listener.onOpenKeyboard(statusInfo);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                if (listener != null) {
                    listener.onClose();
                }
                if (ws == webSocket)
                    ws = null;
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                if (ws == webSocket)
                    ws = null;
                if (listener != null) {
                    listener.onConnectDenied();
                }
            }
        });
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public boolean touchEnabled() {
        return touchEnabled;
    }

    @Override
    public void disconnect() {
        if (!isConnected()) {
            return;
        }
        ws.close(1000, null);
        ws = null;
    }

    @Override
    public void sendData(Object data) {
        if (data == null)
            return;
        if (!isConnected())
            return;
        ws.send(data.toString());
    }

    @Override
    public boolean isConnected() {
        return ws != null;
    }

    /**
     * Methods that return null here (move key, touch release, register, authentication) have no
     * message on this protocol, and sendData skips null.
     */
    private class SamsungTizenMessageBuilder implements SamsungMessageBuilder {
        @Override
        public Object keepAliveData() {
            // The ping is sent through "ms.channel.emit" and addressed to this client's own
            // channel id.
            if (UUID == null || UUID.length() == 0)
                return null;
            JSONObject object = new JSONObject();
            try {
                object.put("method", "ms.channel.emit");
                JSONObject params = new JSONObject();
                params.put("event", "channel.ping");
                params.put("data", "msfVersion2");
                params.put("to", UUID);
                object.put("params", params);
                return object;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public Object authenticationData() {
            return null;
        }

        @Override
        public Object remoteKeyCodeData(String keyCode) {
            if (keyCode == null || keyCode.length() == 0)
                return null;
            // Arrow keys become "Press" while touch is enabled, and releaseKeyCodeData supplies
            // the matching "Release". Every other key, and an arrow key while touch is disabled,
            // is a single "Click". For example, KEY_UP with touch enabled gives Press, and
            // KEY_ENTER gives Click.
            boolean shouldPress = isNavigation(keyCode);
            String cmd = "Click";
            if (shouldPress && touchEnabled) {
                cmd = "Press";
            }

            JSONObject object = new JSONObject();
            try {
                object.put("method", "ms.remote.control");
                JSONObject params = new JSONObject();
                params.put("Cmd", cmd);
                params.put("DataOfCmd", keyCode);
                params.put("Option", "false");
                params.put("TypeOfRemote", "SendRemoteKey");
                object.put("params", params);
                return object;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public Object moveKeyCodeData(String keyCode) {
            return null;
        }

        @Override
        public Object releaseKeyCodeData(String keyCode) {
            if (keyCode == null || keyCode.length() == 0)
                return null;

            // Keys other than arrows get no release message, because remoteKeyCodeData sends them
            // as Click.
            if (!isNavigation(keyCode))
                return null;

            JSONObject object = new JSONObject();
            try {
                object.put("method", "ms.remote.control");
                JSONObject params = new JSONObject();
                params.put("Cmd", "Release");
                params.put("DataOfCmd", keyCode);
                params.put("Option", "false");
                params.put("TypeOfRemote", "SendRemoteKey");
                object.put("params", params);
                return object;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public Object touchMoveData(Point from, Point to) {
            // Only the "from" point is sent and "to" is ignored; "Time" is the current epoch time
            // in milliseconds.
            JSONObject object = new JSONObject();
            try {
                object.put("method", "ms.remote.control");
                JSONObject params = new JSONObject();
                params.put("Cmd", "Move");
                params.put("TypeOfRemote", "ProcessMouseDevice");

                JSONObject data = new JSONObject();
                data.put("x", from.x);
                data.put("y", from.y);
                data.put("Time", System.currentTimeMillis());
                params.put("Position", data);

                object.put("params", params);
                return object;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Matches the four arrow key codes, ignoring case.
         */
        private boolean isNavigation(String keyCode) {
            if(keyCode == null)
                return false;

            return keyCode.equalsIgnoreCase("KEY_DOWN") ||
                    keyCode.equalsIgnoreCase("KEY_UP") ||
                    keyCode.equalsIgnoreCase("KEY_LEFT") ||
                    keyCode.equalsIgnoreCase("KEY_RIGHT");
        }

        @Override
        public Object touchReleaseData(Point point) {
            return null;
        }

        @Override
        public Object registerRemoteControlData() {
            return null;
        }

        @Override
        public Object sendStringData(String text) {
            if (text == null)
                return null;
            try {
                // Here "Cmd" carries the Base64 text and "DataOfCmd" names the encoding, which is
                // the reverse of key messages, where Cmd is the action and DataOfCmd is the key.
                String encodedString = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
                JSONObject object = new JSONObject();
                object.put("method", "ms.remote.control");
                JSONObject params = new JSONObject();
                params.put("Cmd", encodedString);
                params.put("TypeOfRemote", "SendInputString");
                params.put("DataOfCmd", "base64");
                object.put("params", params);
                return object;
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public Object endInputData() {
            // The end-of-input message has only TypeOfRemote in its params.
            JSONObject object = new JSONObject();
            try {
                object.put("method", "ms.remote.control");
                JSONObject params = new JSONObject();
                params.put("TypeOfRemote", "SendInputEnd");
                object.put("params", params);
                return object;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
