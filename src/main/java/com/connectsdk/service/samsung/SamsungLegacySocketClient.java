/*
 * Talks to a Samsung TV over a raw TCP socket in a legacy binary protocol: it builds byte frames
 * as Java strings, writes them, and turns incoming bytes into listener callbacks. connect opens an
 * asynchronous socket to the host and port from the service description. handleConnectCompleted
 * then stores the socket, installs the data, close and end callbacks, and sends the authentication
 * frame at once. Replies are matched against fixed byte patterns and reported to the listener as
 * connect success, denial or timeout, or as keyboard open, close and text sync. The inner builder
 * produces the frames that callers pass to sendData, which writes each char as one ISO-8859-1
 * byte.
 */
package com.connectsdk.service.samsung;

import android.graphics.Point;
import android.util.Base64;
import android.util.Log;

import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.service.SamsungService;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;

public class SamsungLegacySocketClient implements SamsungSocketClient {
    private static final String APP_STRING = "iphone.iapp.samsung";
    /**
     * Reply patterns are matched anywhere inside a received buffer, not only at its start; see
     * foundBytes.
     */
    private static final byte[] ACCESS_GRANTED_BYTES =  new byte[] {0x64, 0x00, 0x01, 0x00};
    private static final byte[] ACCESS_DENIED_BYTES = new byte[] {0x64, 0x00, 0x00, 0x00};
    private static final byte[] ACCESS_TIMEOUT_OR_CANCELLED_BYTES = new byte[] {0x65, 0x00};
    private static final byte[] OPEN_KEY_BOARD_BYTES = new byte[] {0x00, (byte) 0xc8, 0x00, 0x02};
    private static final byte[] CLOSE_KEY_BOARD_BYTES = new byte[] {0x00, (byte) 0xc8, 0x00, 0x01, 0x00, 0x02, 0x00};
    private static final byte[] KEY_BOARD_SYNC_BYTES = new byte[] {0x00, 0x03};
    private static final byte[] REMOTE_COMMAND_SEND_DATA_BYTES = new byte[] {0x04, 0x00, 0x00, 0x00};
    private static final byte[] HARDWARE_REMOTE_COMMAND_SEND_DATA_BYTES = new byte[] {0x03, 0x00, 0x00, 0x00};
    /**
     * Number of leading chars dropped from keyboard-sync text after the marker sequence is
     * removed, applied only when the text is longer than this.
     */
    private static final int STRING_HEADER_PAYLOAD = 6;

    private SamsungService service;
    /**
     * The only connection state: isConnected, sendData and disconnect all test it, and it stays
     * null until a connect succeeds or after one fails.
     */
    private AsyncSocket socket;
    /**
     * May be null; every callback checks it first, so events that arrive before setListener are
     * dropped rather than queued.
     */
    private SamsungSocketClientListener listener;
    private SamsungLegacyMessageBuilder messageBuilder;

    public SamsungLegacySocketClient(SamsungService service) {
        this.service = service;
        messageBuilder = new SamsungLegacyMessageBuilder();
    }

    @Override
    public void setListener(SamsungSocketClientListener listener) {
        this.listener = listener;
    }

    @Override
    public SamsungMessageBuilder getMessageBuilder() {
        return messageBuilder;
    }

    @Override
    public void connect() {
        // Returns silently when already connected, when there is no service, or when the host is
        // null or empty; no listener callback fires in these cases.
        if (isConnected()) return ;
        if (service == null ) return ;
        String host = service.getServiceDescription().getIpAddress();
        if (host == null || host.length() == 0) return ;

        Integer port = service.getServiceDescription().getPort();
        // The connection completes later through the callback, so connect returns before the
        // socket exists.
        AsyncServer.getDefault().connectSocket(
                host,
                port,
                new ConnectCallback() {
                    @Override
                    public void onConnectCompleted(Exception ex, AsyncSocket socket) {
                        handleConnectCompleted(ex, socket);
                    }
                }
        );
    }

    private void handleConnectCompleted(Exception ex, AsyncSocket socket) {
        // A failed connect clears the socket and reports onClose, the same callback used for a
        // dropped connection.
        if (ex != null) {
            this.socket = null;
            if (listener != null) listener.onClose();
            return ;
        }

        this.socket = socket;

        socket.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                // Bytes received while no listener is set are discarded, not buffered.
                if (listener == null) return ;

                byte[] bytes = bb.getAllByteArray();

                // Buffers holding either command-echo pattern are ignored entirely, even if they
                // also contain another pattern, because these checks run first.
                if (foundBytes(bytes, REMOTE_COMMAND_SEND_DATA_BYTES)) {
                    return ;
                }

                if (foundBytes(bytes, HARDWARE_REMOTE_COMMAND_SEND_DATA_BYTES)) {
                    return ;
                }

                // Order matters because matching is by containment; the two-byte sync pattern is
                // the shortest and is tried last, so any longer pattern in the same buffer wins.
                if (foundBytes(bytes, ACCESS_GRANTED_BYTES)) {
                    listener.onConnectSucceded();
                } else if (foundBytes(bytes, ACCESS_DENIED_BYTES)) {
                    listener.onConnectDenied();
                } else if (foundBytes(bytes, ACCESS_TIMEOUT_OR_CANCELLED_BYTES)) {
                    listener.onConnectTimeout();
                } else if (foundBytes(bytes, OPEN_KEY_BOARD_BYTES)) {
                    TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                    statusInfo.setFocused(true);
                    listener.onOpenKeyboard(statusInfo);
                } else if (foundBytes(bytes, CLOSE_KEY_BOARD_BYTES)) {
                    TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                    statusInfo.setFocused(false);
                    listener.onCloseKeyboard(statusInfo);
                } else if (foundBytes(bytes, KEY_BOARD_SYNC_BYTES)) {
                    // Keyboard sync: the buffer is read as text, the marker sequence is removed, a
                    // fixed header is dropped and the remainder is Base64-decoded.
                    String data = new String(bytes);
                    String content = "";
                    String search = new String(new byte[] {0x02, 0x0c, 0x00, 0x69, 0x61, 0x70, 0x70, 0x2e, 0x73, 0x61, 0x6d, 0x73, 0x75, 0x6e, 0x67});
                    int firstIndex = data.indexOf(search);
                    int lastIndex = data.lastIndexOf(search);
                    // If the marker occurs more than once, everything from its last occurrence on
                    // is cut off before the remaining occurrences are removed.
                    if (firstIndex != lastIndex) {
                        data = data.substring(0,lastIndex);
                    }

                    data = data.replaceAll(search, "");
                    // For example a 10-char remainder loses its first 6 chars, leaving 4; a
                    // remainder of 6 or fewer chars is kept whole.
                    if (data.length() > STRING_HEADER_PAYLOAD) {
                        data = data.substring(STRING_HEADER_PAYLOAD);
                    }
                    // The text aa== in any letter case leaves content empty without decoding.
                    if (!data.equalsIgnoreCase("aa==")) {
                        try {
                            content = new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
                            // Control characters are stripped from the decoded text.
                            content = content.replaceAll("\\p{Cc}", "");
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                            // Input that is not valid Base64 falls back to the raw remainder as
                            // content.
                            content = data;
                        }
                    }

                    // A sync is reported through onOpenKeyboard with focus true, carrying the
                    // decoded text.
                    TextInputStatusInfo statusInfo = new TextInputStatusInfo();
                    statusInfo.setContent(content);
                    statusInfo.setFocused(true);
                    listener.onOpenKeyboard(statusInfo);
                }
            }
        });

        // Both the closed and end events report onClose.
        socket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        socket.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Sent only after the callbacks are installed, so the access reply is caught by the data
        // callback and mapped to success, denial or timeout.
        sendData(messageBuilder.authenticationData());
    }

    private boolean foundBytes(byte[] originBytes, byte[] compareBytes) {
        // A null or empty array on either side gives false.
        if (originBytes == null || originBytes.length == 0 || compareBytes == null || compareBytes.length == 0) return false;

        // Both arrays are decoded to text with the platform default charset and tested as a
        // substring, so a match can sit anywhere in the buffer.
        return (new String(originBytes)).contains(new String(compareBytes));
    }

    @Override
    public void disconnect() {
        if (!isConnected()) return ;

        // The socket field is not cleared here; isConnected then depends on socket.isOpen, and the
        // closed callback reports onClose.
        socket.close();
    }

    @Override
    public void sendData(Object data) {
        // Builder methods that return null, such as the move and release ones, are dropped here
        // without sending.
        if (data == null) return ;
        if (!isConnected()) return ;

        // The data must be a String. Each char is sent as one byte, ISO-8859-1.
        try {
            // Requires a String; any other type throws ClassCastException.
            Util.writeAll(socket, ((String) data).getBytes("ISO-8859-1"), null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isOpen();
    }

    @Override
    public boolean touchEnabled() {
        return true;
    }

    /**
     * Every frame begins with a zero char and then APP_STRING framed by writeString, which is 19,
     * 0 and the 19 chars; the message body follows.
     */
    private class SamsungLegacyMessageBuilder implements SamsungMessageBuilder {
        @Override
        public Object authenticationData() {
            String ip = getLocalIpAddress();
            String id = com.connectsdk.core.Util.uniqueID();

            StringWriter stringWriter = new StringWriter();
            stringWriter.write(0);
            writeString(stringWriter, APP_STRING);

            try {
                // The payload is itself framed by writeString, so its length precedes it.
                writeString(stringWriter, authenticationDataPayload(ip, id, "Remotie"));
                return stringWriter.toString();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            return null;
        }

        private String authenticationDataPayload(String ip, String id, String deviceName) throws IOException {
            StringWriter stringWriter = new StringWriter();
            // The payload starts with 100 and 0, followed by three length-prefixed Base64 fields:
            // local IPv4 address, unique id and device name.
            stringWriter.write(100);
            stringWriter.write(0);
            writeBase64(stringWriter, ip);
            writeBase64(stringWriter, id);
            writeBase64(stringWriter, deviceName);
            stringWriter.flush();
            return stringWriter.toString();
        }

        @Override
        public Object moveKeyCodeData(String keyCode) {
            // Move and release are not supported in this protocol; the null result is ignored by
            // sendData.
            return null;
        }

        @Override
        public Object releaseKeyCodeData(String keyCode) {
            return null;
        }

        @Override
        public Object remoteKeyCodeData(String keyCode) {
            // A null or empty key code gives null, so nothing is sent.
            if (keyCode == null) return null;
            if (keyCode.length() == 0) return null;

            StringWriter stringWriter = new StringWriter();
            stringWriter.write(0);
            writeString(stringWriter, APP_STRING);
            writeString(stringWriter, remoteKeyCodeDataPayload(keyCode));
            return stringWriter.toString();
        }

        private String remoteKeyCodeDataPayload(String keyCode) {
            StringWriter writer = new StringWriter();
            // Three zero chars precede the framed Base64 key code.
            writer.write(0);
            writer.write(0);
            writer.write(0);
            writeBase64(writer, keyCode);
            return writer.toString();
        }

        private byte[] intToNetworkByteOrder(int num) {
            byte[] buf = new byte[4];
            intToNetworkByteOrder(num, buf, 0, 4);
            return buf;
        }

        private void intToNetworkByteOrder(int num, byte[] buf,
                                          int start, int count) {
            if (count > 4) {
                throw new IllegalArgumentException("Cannot handle more than 4 bytes");
            }

            for (int i=count-1; i >= 0; i--) {
                buf[start+i] = (byte)(num & 0xff);
                num >>>= 8;
            }
        }

        @Override
        public Object touchMoveData(Point position, Point fromPosition) {
            StringWriter stringWriter = new StringWriter();
            stringWriter.write(0);
            writeString(stringWriter, APP_STRING);

            // The first two chars give the body length: 0x22 is 34, which is six fixed header
            // chars plus seven 4-byte ints (28).
            stringWriter.write(0x22);
            stringWriter.write(0x00);
            stringWriter.write(0x07);
            stringWriter.write(0x00);
            stringWriter.write(0x0d);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            // The ints written are target x and y, then source x and y, then 1, 0 and 0.
            writeInt(stringWriter, position.x);
            writeInt(stringWriter, position.y);
            writeInt(stringWriter, fromPosition.x);
            writeInt(stringWriter, fromPosition.y);
            writeInt(stringWriter, 1);
            writeInt(stringWriter, 0);
            writeInt(stringWriter, 0);

            // Logs the frame as hex before returning it.
            print(stringWriter);

            return stringWriter.toString();
        }

        private void writeInt(StringWriter writer, int intToWrite) {
            // For example 1 becomes 01 00 00 00 and -1 becomes FF FF FF FF; each byte is masked to
            // 0..255 so it is one char that ISO-8859-1 in sendData writes back as the same byte.
            ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(intToWrite);
            byte[] intBytes = bb.array();
            for(int j = 0; j < 4; j++) {
                writer.write(intBytes[j] & 0xFF);
            }
        }

        @Override
        public Object touchReleaseData(Point position) {
            StringWriter stringWriter = new StringWriter();
            stringWriter.write(0);
            writeString(stringWriter, APP_STRING);

            // 0x1e is 30, which is six header chars plus six 4-byte ints (24).
            stringWriter.write(0x1e);
            stringWriter.write(0x00);
            stringWriter.write(0x07);
            stringWriter.write(0x00);
            stringWriter.write(0x0c);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            writeInt(stringWriter, position.x);
            writeInt(stringWriter, position.y);
            writeInt(stringWriter, 0);
            writeInt(stringWriter, 0);
            writeInt(stringWriter, 0);
            writeInt(stringWriter, 0);

            print(stringWriter);

            return stringWriter.toString();
        }

        @Override
        public Object keepAliveData() {
            // Null results here mean nothing is sent for keep-alive or registration.
            return null;
        }

        @Override
        public Object registerRemoteControlData() {
            return null;
        }

        /**
         * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
         * string (which writeBase64 can encode) if there is none or the lookup fails.
         */
        private String getLocalIpAddress() {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface interfaceItem = interfaces.nextElement();
                    Enumeration<InetAddress> enumerationInetAddress = interfaceItem.getInetAddresses();
                    while (enumerationInetAddress.hasMoreElements()) {
                        InetAddress inetAddress = enumerationInetAddress.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException socketException) {
                socketException.printStackTrace();
            }

            return "";
        }

        private void writeBase64(Writer writer, String stringToWrite) {
            try {
                // The DEFAULT flag adds a line break to the output, which is counted in the length
                // prefix and sent; sendStringData uses NO_WRAP instead. If UTF-8 encoding fails,
                // nothing is written.
                String base64 = Base64.encodeToString(stringToWrite.getBytes("UTF-8"), Base64.DEFAULT);
                writeString(writer, base64);
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            }
        }

        private void writeString(Writer writeObject, String value) {
            if (value == null) {
                return ;
            }

            try {
                // Writes the length as a single char, then 0x00, then the chars; for example "ab"
                // gives 2, 0, 'a', 'b'. A null value writes nothing, not even a length.
                writeObject.write(value.length());
                writeObject.write(0x00);
                writeObject.write(value);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        @Override
        public Object sendStringData(String data) {
            if (data == null) return null;

            StringWriter stringWriter = new StringWriter();
            stringWriter.write(0);
            writeString(stringWriter, APP_STRING);

            try {
                String base64Text = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
                // The declared length counts the bytes after this two-byte field: 4 plus the
                // Base64 length, for example 8 for "hi". It is written as one char followed by 0.
                stringWriter.write(base64Text.length() + 4);
                stringWriter.write(0);
                // After the length field come 0x01 and 0x00, then the Base64 length followed by
                // 0x00, then the Base64 text.
                stringWriter.write(0x01);
                stringWriter.write(0x00);
                stringWriter.write(base64Text.length());
                stringWriter.write(0x00);
                stringWriter.write(base64Text);

                return stringWriter.toString();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            return null;
        }

        private char[] getHexValue(byte[] bytes) {
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                // The high nibble goes to the even index and the low nibble to the odd one; for
                // example 0xC8 gives 'C' then '8'.
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                hexChars[j * 2] = hexArray[v >>> 4];
            }
            return hexChars;
        }

        private void print(StringWriter writer) {
            if (writer == null) return ;

            try {
                // ISO-8859-1 turns each char back into the byte that sendData would write, so the
                // log shows the same bytes as the wire.
                Log.d("Payload: ", String.valueOf(getHexValue(writer.toString().getBytes("ISO-8859-1"))));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object endInputData() {
            StringWriter stringWriter = new StringWriter();

            stringWriter.write(0);
            writeString(stringWriter, APP_STRING);

            // 0x08 counts the eight chars after this two-byte length field: 0x04 followed by seven
            // zeros.
            stringWriter.write(0x08);
            stringWriter.write(0x00);
            stringWriter.write(0x04);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            stringWriter.write(0x00);
            return stringWriter.toString();
        }
    }
}
