/*
 * Connects to a Samsung TV over Socket.IO at the device's own address and port on the
 * "/com.samsung.companion" path, and exchanges encrypted JSON with it. Outgoing messages are built
 * by the inner message builder and passed through pack, which encrypts them with the session key
 * from the service config and wraps the bytes, together with the session id, in a named event;
 * sendData then sends that string. Incoming "receivePush" events are decrypted with the same key,
 * parsed, and turned into keyboard open or close callbacks on the listener. The session key and a
 * numeric session id must be in the service config before a message is built or a push arrives.
 * When the socket connects, the listener is told first and the client then registers for pushes.
 */
package com.connectsdk.service.samsung;

import android.graphics.Point;
import android.util.Base64;

import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.service.SamsungService;
import com.connectsdk.service.config.SamsungServiceConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

class SamsungPairingSocketClient implements SamsungSocketClient {

    /**
     * Null until connect() succeeds in creating a socket; isConnected() treats null as not
     * connected.
     */
    private SocketIO socket;
    private SamsungService service;
    /**
     * May be null; every callback checks it first, and a push that arrives while it is null is
     * dropped before any decryption.
     */
    private SamsungSocketClientListener listener;
    private SamsungPairingMessageBuilder messageBuilder;

    public SamsungPairingSocketClient(SamsungService mainService) {
        messageBuilder = new SamsungPairingMessageBuilder();
        service = mainService;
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
     * Returns at once if already connected. A MalformedURLException from the built address is only
     * printed, so the socket field keeps its previous value, or null.
     */
    @Override
    public void connect() {
        if (isConnected()) {
            return;
        }
        String url = "http://" + service.getServiceDescription().getIpAddress() + ":" + service.getServiceDescription().getPort() + "/com.samsung.companion";

        try {
            socket = new SocketIO(url);
            socket.connect(new IOCallback() {

                @Override
                public void on(String event, IOAcknowledge ack, JsonElement... args) {
                    // Only "receivePush" events with at least one argument are handled; the first
                    // argument holds the encrypted body as a list of byte values.
                    if (event == null)
                        return;
                    if (!event.equals("receivePush"))
                        return;
                    if (args.length == 0)
                        return;
                    if (listener == null)
                        return;

                    // Brackets and quotes are stripped and the text is split on commas, so an
                    // argument [12,250,3] gives "12", "250" and "3". Each is parsed as an int and
                    // narrowed to a byte, so 250 becomes -6, which undoes the 0–255 masking that
                    // pack applies.
                    String array = args[0].toString().replace("[", "").replace("]", "").replace("\"", "");
                    String[] val = array.split(",");
                    if (val.length == 0)
                        return;

                    byte[] body = new byte[val.length];
                    for (int i = 0; i < val.length; i++) {
                        body[i] = (byte) Integer.parseInt(val[i]);
                    }
                    Charset charset = Charset.forName("UTF-8");
                    SamsungServiceConfig config = (SamsungServiceConfig) service.getServiceConfig();
                    // Decrypts with the UTF-8 bytes of the session key, the same key pack encrypts
                    // with.
                    byte[] result = service.getSecurePairingApi().decryptbody1(config.getSessionKey().getBytes(charset), body, body.length);

                    String data = new String(result);
                    // The decrypted text is cut from its first "{" to its last "}", dropping any
                    // bytes around the JSON object before it is parsed.
                    int lastIndex = data.lastIndexOf("}");
                    int startIndex = data.indexOf("{");
                    String parsed = data.substring(startIndex, lastIndex + 1);
                    JsonObject dataObject = (JsonObject) new JsonParser().parse(parsed);

                    // Code 100 opens the keyboard with no content, 101 closes it, and 102 opens it
                    // with text from "data1". Any other code is ignored.
                    int eventCode = dataObject.get("event").getAsInt();
                    if (eventCode == 100) {
                        TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                        statusInfo.setFocused(true);
                        listener.onOpenKeyboard(statusInfo);
                    } else if (eventCode == 101) {
                        TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                        statusInfo.setFocused(false);
                        listener.onCloseKeyboard(statusInfo);

                    } else if (eventCode == 102) {
                        String data1 = dataObject.get("data1").getAsString();
                        TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                        statusInfo.setFocused(true);
                        // "aaa=" in any letter case is reported as empty content without decoding;
                        // any other value is Base64-decoded as UTF-8. If that encoding is
                        // unsupported, the error is printed and no callback is made.
                        if (data1.toLowerCase().equals("aaa=")) {
                            statusInfo.setContent("");
                            listener.onOpenKeyboard(statusInfo);
                        } else {
                            try {
                                byte[] decoded = Base64.decode(data1, Base64.DEFAULT);
                                String text = new String(decoded, "UTF-8");
                                statusInfo.setContent(text);
                                listener.onOpenKeyboard(statusInfo);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(SocketIOException socketIOException) {
                    socketIOException.printStackTrace();
                    if (listener != null) {
                        listener.onClose();
                    }
                }

                @Override
                public void onDisconnect() {
                    if (listener != null) {
                        listener.onClose();
                    }
                }

                @Override
                public void onConnect() {
                    if (listener != null) {
                        listener.onConnectSucceded();
                    }
                    sendData(messageBuilder.registerRemoteControlData());
                }

                // Plain messages are ignored; only named events arriving through on() are handled.
                @Override
                public void onMessage(String data, IOAcknowledge ioAcknowledge) {

                }

                @Override
                public void onMessage(JsonElement json, IOAcknowledge ioAcknowledge) {

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean touchEnabled() {
        return true;
    }

    @Override
    public void disconnect() {
        if (!isConnected()) {
            return;
        }
        socket.disconnect();
    }

    @Override
    public void sendData(Object data) {
        if (data == null)
            return;
        if (!isConnected())
            return;
        socket.send((String) data);
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Each message is a "callCommon" event whose JSON carries plugin, version, api and param
     * fields, except the "registerPush" event; all of them go through pack. Methods that return
     * null have no message on this protocol, and sendData skips null.
     */
    private class SamsungPairingMessageBuilder implements SamsungMessageBuilder {
        /**
         * isRemote true gives a PUT with an empty param4; false gives a POST with type "EMP", API
         * "Execute" and param4 false. cmd goes into param2 and keyCode into param3. A null keyCode
         * yields null.
         */
        Object keyCodeData(String keyCode, String cmd, boolean isRemote) {
            if (keyCode == null)
                return null;

            JsonObject bodyObject = new JsonObject();
            bodyObject.addProperty("plugin", "RemoteControl");
            bodyObject.addProperty("version", "1.000");
            bodyObject.addProperty("api", "SendRemoteKey");
            bodyObject.addProperty("param1", "");
            bodyObject.addProperty("param2", cmd);
            bodyObject.addProperty("param3", keyCode);
            JsonObject dataObject = new JsonObject();
            if (isRemote) {
                bodyObject.addProperty("param4", "");
                dataObject.addProperty("method", "PUT");
            } else {
                bodyObject.addProperty("param4", false);
                dataObject.addProperty("method", "POST");
                dataObject.addProperty("type", "EMP");
                dataObject.addProperty("API", "Execute");
            }
            dataObject.add("body", bodyObject);
            return pack("callCommon", dataObject);
        }

        @Override
        public Object remoteKeyCodeData(String keyCode) {
            return keyCodeData(keyCode, "Click", true);
        }

        @Override
        public Object moveKeyCodeData(String keyCode) {
            return keyCodeData(keyCode, "Press", false);
        }

        @Override
        public Object releaseKeyCodeData(String keyCode) {
            return keyCodeData(keyCode, "Release", false);
        }

        @Override
        public Object touchMoveData(Point from, Point to) {
            // Both points are joined as "fromX,fromY,toX,toY", so (10,20) to (30,45) gives
            // "10,20,30,45". It is sent in param3, with param1 "ProcessTouchDevice" and param2
            // "move".
            String moveData = from.x + "," + from.y + "," + to.x + "," + to.y;

            JsonObject bodyObject = new JsonObject();
            bodyObject.addProperty("plugin", "RemoteControl");
            bodyObject.addProperty("version", "1.000");
            bodyObject.addProperty("api", "SendRemoteKey");
            bodyObject.addProperty("param1", "ProcessTouchDevice");
            bodyObject.addProperty("param2", "move");
            bodyObject.addProperty("param3", moveData);

            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("method", "POST");
            dataObject.addProperty("type", "EMP");
            dataObject.addProperty("API", "Execute");
            dataObject.add("body", bodyObject);

            return pack("callCommon", dataObject);
        }

        @Override
        public Object touchReleaseData(Point point) {
            return null;
        }

        @Override
        public Object registerRemoteControlData() {
            // Sent by onConnect; it is the only message packed under the name "registerPush"
            // rather than "callCommon".
            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("eventType", "EMP");
            dataObject.addProperty("plugin", "RemoteControl");
            return pack("registerPush", dataObject);
        }

        @Override
        public Object sendStringData(String text) {
            if (text == null)
                return null;
            try {
                // The text is UTF-8 encoded and then Base64-encoded; param3 "base64" names that
                // encoding. With Base64.DEFAULT, Android wraps long output with line breaks and
                // ends it with one.
                String encodedString = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);

                JsonObject bodyObject = new JsonObject();
                bodyObject.addProperty("plugin", "RemoteControl");
                bodyObject.addProperty("version", "1.000");
                bodyObject.addProperty("api", "SendKeyString");
                bodyObject.addProperty("param1", "");
                bodyObject.addProperty("param2", encodedString);
                bodyObject.addProperty("param3", "base64");
                bodyObject.addProperty("param4", "");

                JsonObject dataObject = new JsonObject();
                dataObject.addProperty("method", "PUT");
                dataObject.add("body", bodyObject);
                return pack("callCommon", dataObject);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public Object endInputData() {
            // Marks the end of text input; its four params are all empty.
            JsonObject bodyObject = new JsonObject();
            bodyObject.addProperty("plugin", "RemoteControl");
            bodyObject.addProperty("version", "1.000");
            bodyObject.addProperty("api", "SendInputEnd");
            bodyObject.addProperty("param1", "");
            bodyObject.addProperty("param2", "");
            bodyObject.addProperty("param3", "");
            bodyObject.addProperty("param4", "");

            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("method", "PUT");
            dataObject.add("body", bodyObject);
            return pack("callCommon", dataObject);
        }

        @Override
        public Object keepAliveData() {
            return null;
        }

        @Override
        public Object authenticationData() {
            return null;
        }

        /**
         * Encrypts the data with the session key and wraps it, together with the session id,
         * in an "args" array of a message named after the event.
         *
         * @param event The message's "name".
         * @param data  The data that will be encrypted and passed in the "args" array.
         * @return The message converted to a string.
         */
        private Object pack(String event, Object data) {
            SamsungServiceConfig config = (SamsungServiceConfig) service.getServiceConfig();

            Charset charset = Charset.forName("UTF-8");
            byte[] body1 = config.getSessionKey().getBytes(charset);
            SecurePairingApi securePairingApi = service.getSecurePairingApi();

            // Integer.parseInt throws NumberFormatException for a non-numeric session id, and pack
            // does not catch it.
            int sessionId = Integer.parseInt(config.getSessionID());
            byte[] cmd = data.toString().getBytes(charset);

            byte[] encryptBody = securePairingApi.encryptbody1(body1, cmd, cmd.length);
            String body = "[";
            for (int i = 0; i < encryptBody.length; i++) {
                // Each encrypted byte is masked to 0–255 and the values are joined as "[a,b,...]",
                // so bytes {-6, 3} give "[250,3]". This text goes into "body" as a string, not as
                // a JSON array.
                int val = encryptBody[i] & 0xFF;
                body += val;
                body += (i < encryptBody.length - 1) ? "," : "]";
            }

            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("Session_Id", sessionId);
            dataObject.addProperty("body", body);

            // The result is a string of the form
            // {"name":event,"args":[{"Session_Id":n,"body":"[...]"}]}.
            JsonObject emitObject = new JsonObject();
            emitObject.addProperty("name", event);
            JsonArray argsArray = new JsonArray();

            argsArray.add(dataObject);
            emitObject.add("args", argsArray);

            return emitObject.toString();
        }
    }
}
