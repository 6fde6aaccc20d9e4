/*
 * Three factory methods each build a SamsungTv bound to fixed loopback ports. legacy opens a raw
 * TCP server and parses frames on a background thread, tizen serves a WebSocket over HTTPS, and
 * pairing runs an HTTP PIN exchange plus a socket.io endpoint. Every variant appends readable
 * strings to received, which the tests scan. Each registers its web servers through serve, so stop
 * shuts them down along with the legacy socket. In the pairing variant, the nonces from the HTTP
 * steps feed hash, which derives both the proof to check and the XOR key used to decrypt socket
 * messages.
 */
package com.connectsdk.service;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Samsung TVs on loopback, at the ports the clients use; each records what reaches it.
 */
final class SamsungTv {
    /**
     * Server and socket threads append here while the test thread reads, so a copy-on-write list
     * is used.
     */
    final List<String> received = new CopyOnWriteArrayList<String>();
    /**
     * Holds every MockWebServer made through serve, so stop reaches each one.
     */
    private final List<MockWebServer> servers = new CopyOnWriteArrayList<MockWebServer>();
    private ServerSocket legacy;
    /**
     * Set by the accept thread once a client connects and read by keyboard on the test thread,
     * hence volatile. keyboard needs a client to have connected first.
     */
    private volatile OutputStream legacyOut;

    /** A D series TV on TCP 55000: grants or denies the remote, then decodes each key, text and touch frame. */
    static SamsungTv legacy(final boolean grant) throws IOException {
        final SamsungTv tv = new SamsungTv();
        tv.legacy = new ServerSocket();
        // Address reuse lets port 55000 be bound again right after an earlier test closed it.
        tv.legacy.setReuseAddress(true);
        tv.legacy.bind(new InetSocketAddress("127.0.0.1", 55000));
        // Serves a single client. The loop ends on the first failed read, which covers both the
        // client closing and stop closing the socket.
        new Thread(() -> {
            try (Socket socket = tv.legacy.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                tv.legacyOut = out;
                while (true) {
                    // Each frame is one leading byte, a length-prefixed name and a length-prefixed
                    // payload; the first two are read and dropped.
                    in.readByte();
                    readString(in);
                    // ISO-8859-1 maps each char back to exactly one byte, so binary fields in the
                    // payload survive the round trip through String.
                    DataInputStream payload = new DataInputStream(new java.io.ByteArrayInputStream(readString(in).getBytes(StandardCharsets.ISO_8859_1)));
                    int type = payload.readByte();
                    // Type 100 is the auth request. After one more byte come three Base64 strings,
                    // recorded in order.
                    if (type == 100) {
                        payload.readByte();
                        tv.received.add("auth " + base64(payload) + " " + base64(payload) + " " + base64(payload));
                        // The only variable byte in the reply is the grant flag: 1 when granting
                        // and 0 when denying.
                        byte[] answer = {0, 12, 0, 'i', 'a', 'p', 'p', '.', 's', 'a', 'm', 's', 'u', 'n', 'g', 4, 0, 0x64, 0, (byte) (grant ? 1 : 0), 0};
                        out.write(answer);
                    } else if (type == 7) {
                        // Touch coordinates are little-endian ints but DataInputStream reads
                        // big-endian, so reverseBytes restores them. For example, bytes C8 00 00
                        // 00 read as 0xC8000000 and become 200.
                        payload.skipBytes(5);
                        tv.received.add("touch " + Integer.reverseBytes(payload.readInt()) + " " + Integer.reverseBytes(payload.readInt()));
                    } else {
                        // a key has 0 0 0 before its Base64, a text 1 0
                        payload.skipBytes(2 - type);
                        // skipBytes(2 - type) skips 2 for a key and 1 for text, so both land on
                        // the length-prefixed Base64 string.
                        tv.received.add((type == 0 ? "key " : "text ") + base64(payload));
                    }
                }
            } catch (IOException ended) {
                // the client closed
            }
        }).start();
        return tv;
    }

    /** Sends the legacy client the TV keyboard's text as the given Base64, in one frame. */
    void keyboard(String base64) throws IOException {
        // Follows the layout the reader above parses: a leading byte, the 12-character name with
        // its two-byte length, then a payload whose length is the text length plus 4. Each length
        // is written as one low byte and a zero high byte, so the text must stay under 252
        // characters.
        String frame = "\2\14\0iapp.samsung" + (char) (base64.length() + 4) + "\0\0\3" + (char) base64.length() + "\0" + base64;
        legacyOut.write(frame.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readString(DataInputStream in) throws IOException {
        // A two-byte little-endian length followed by that many bytes; for example, bytes 0C 00
        // give 12.
        byte[] bytes = new byte[(in.readByte() & 0xff) | (in.readByte() & 0xff) << 8];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static String base64(DataInputStream in) throws IOException {
        // Decodes the Base64 string and reads the resulting bytes as UTF-8 text.
        return new String(Base64.decode(readString(in), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** A K series TV on wss 8002: records each token and message; answers with the given event. */
    static SamsungTv tizen(final String firstEvent) throws IOException {
        final SamsungTv tv = new SamsungTv();
        // The certificate's subject alternative name is the loopback IP that the server listens
        // on.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        MockWebServer server = tv.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // When the token parameter is missing, queryParameter returns null and the record
                // reads "token null".
                tv.received.add("token " + request.getRequestUrl().queryParameter("token"));
                return new MockResponse().withWebSocketUpgrade(new TvSocket() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        // Each upgraded socket first receives the event the test chose, such as a
                        // connect event with or without a token.
                        webSocket.send(firstEvent);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        tv.received.add(text);
                    }
                });
            }
        });
        // The false argument turns off tunnel-proxy mode, so each TLS connection goes straight to
        // the dispatcher.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 8002);
        return tv;
    }

    /**
     * An H or J series TV: HTTP 8080 shows the PIN and runs the stand-in pairing library's three
     * steps for the given PIN; socket.io on 8000 decrypts each message with the session key.
     */
    static SamsungTv pairing(final String pin) throws IOException {
        final SamsungTv tv = new SamsungTv();
        // Holds the client nonce from step 1 and the TV's fixed nonce. Both the proof check and
        // the socket key use them, and they stay null until step 1 runs.
        final String[] nonces = new String[2];
        tv.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String step = request.getRequestUrl().queryParameter("step");
                // Everything from the first & is cut, so step 0 is recorded as "GET
                // /ws/pairing?step=0".
                tv.received.add(request.getMethod() + " " + request.getPath().replaceAll("&.*", ""));
                // The body is parsed only when present; steps 1 and 2 read fields from it.
                JsonObject body = request.getBodySize() > 0 ? JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject() : null;
                if ("1".equals(step)) {
                    nonces[0] = body.get("client_nonce").getAsString();
                    nonces[1] = "tv-nonce";
                    return new MockResponse().setBody("{\"tv_nonce\":\"tv-nonce\"}");
                } else if ("2".equals(step)) {
                    boolean right = body.get("proof").getAsString().equals(hash("proof", pin, nonces));
                    // A wrong proof gets 401, which the tests see as a failure during pairing.
                    return right ? new MockResponse().setBody("{\"session_id\":\"7\"}") : new MockResponse().setResponseCode(401);
                }
                // Step 0, the PIN page DELETE and any other request get an empty 200.
                return new MockResponse();
            }
        }).start(InetAddress.getByName("127.0.0.1"), 8080);
        tv.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path other than the WebSocket one is treated as the socket.io handshake and
                // answered with session id sid7, two timeouts and the websocket transport.
                if (!request.getPath().startsWith("/socket.io/1/websocket/sid7")) {
                    return new MockResponse().setBody("sid7:60:60:websocket");
                }
                return new MockResponse().withWebSocketUpgrade(new TvSocket() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        // "1::" is the socket.io connect frame.
                        webSocket.send("1::");
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        // Splitting into at most four parts keeps colons inside the JSON payload
                        // intact.
                        String[] frame = text.split(":", 4);
                        if (frame[0].equals("1")) {
                            // Connect frames are echoed back; any other frame is taken to carry a
                            // JSON payload with args.
                            webSocket.send(text);
                            return;
                        }
                        JsonObject args = JsonParser.parseString(frame[3]).getAsJsonObject().getAsJsonArray("args").get(0).getAsJsonObject();
                        JsonArray body = JsonParser.parseString(args.get("body").getAsString()).getAsJsonArray();
                        // The key is the 64-character hex hash used as bytes, so byte i of the
                        // body is XORed with key[i % 64].
                        byte[] key = hash("key", pin, nonces).getBytes(StandardCharsets.UTF_8);
                        byte[] plain = new byte[body.size()];
                        for (int i = 0; i < plain.length; i++) {
                            plain[i] = (byte) (body.get(i).getAsInt() ^ key[i % key.length]);
                        }
                        // Recorded as the Session_Id element, a space, then the decrypted text.
                        tv.received.add(args.get("Session_Id") + " " + new String(plain, StandardCharsets.UTF_8));
                    }
                });
            }
        }).start(InetAddress.getByName("127.0.0.1"), 8000);
        return tv;
    }

    /** Answers the client's close, as a TV does. */
    private static class TvSocket extends WebSocketListener {
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Echoes the client's close code so the close handshake completes on both sides.
            webSocket.close(code, null);
        }
    }

    /**
     * Computes SHA-256 of the purpose, PIN and both nonces joined by colons, as lowercase hex: 32
     * digest bytes at two digits each give 64 characters.
     */
    static String hash(String purpose, String pin, String[] nonces) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((purpose + ":" + pin + ":" + nonces[0] + ":" + nonces[1]).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only registers and returns the server; callers start it on their own port.
     */
    private MockWebServer serve(Dispatcher dispatcher) {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        servers.add(server);
        return server;
    }

    void stop() throws IOException {
        // Closing the legacy socket also ends the accept thread, whether it is still waiting to
        // accept or blocked on a read.
        if (legacy != null) {
            legacy.close();
        }
        for (MockWebServer server : servers) {
            server.shutdown();
        }
    }
}
