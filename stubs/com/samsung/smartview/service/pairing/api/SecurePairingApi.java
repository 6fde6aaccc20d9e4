package com.samsung.smartview.service.pairing.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * STAND-IN for Samsung's secure-pairing library, which no registry serves and whose algorithm
 * can't be had. It is not that algorithm and is not secure: a plain exchange of its own, so that
 * the H and J series pairing and messages run against a TV stand-in.
 * Step 1 sends a client nonce; the TV answers with tv_nonce. Step 2 proves the PIN with
 * SHA-256("proof:" + PIN + ":" + client nonce + ":" + tv nonce) in hex; the TV answers with
 * session_id. Step 3 gives that id and the session key, the same hash with "key:" in front.
 * encryptbody1 and decryptbody1 XOR the body with the session key, so each undoes the other.
 */
public class SecurePairingApi {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String pin;
    private String clientNonce;
    private String tvNonce;

    public String clientstep1(String pin) {
        this.pin = pin;
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        clientNonce = hex(nonce);
        JsonObject message = new JsonObject();
        message.addProperty("client_nonce", clientNonce);
        return message.toString();
    }

    public String clientstep2(String response, String pin) {
        this.pin = pin;
        tvNonce = JsonParser.parseString(response).getAsJsonObject().get("tv_nonce").getAsString();
        JsonObject message = new JsonObject();
        message.addProperty("proof", hash("proof"));
        return message.toString();
    }

    public String clientstep3(String response) {
        JsonObject message = new JsonObject();
        message.addProperty("session_id", JsonParser.parseString(response).getAsJsonObject().get("session_id").getAsString());
        message.addProperty("session_key", hash("key"));
        return message.toString();
    }

    public byte[] encryptbody1(byte[] key, byte[] body, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (body[i] ^ key[i % key.length]);
        }
        return result;
    }

    public byte[] decryptbody1(byte[] key, byte[] body, int length) {
        return encryptbody1(key, body, length);
    }

    private String hash(String purpose) {
        try {
            String text = purpose + ":" + pin + ":" + clientNonce + ":" + tvNonce;
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
