/*
 * Stores a Samsung service's session key, session ID, pairing key and token alongside the base
 * ServiceConfig fields, and round-trips them through JSON. The JSON constructor sets the fields
 * directly without notifyUpdate, while each setter stores its value and then calls the inherited
 * notifyUpdate.
 */
package com.connectsdk.service.config;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungServiceConfig extends ServiceConfig {

    private static final String KEY_SESSION_KEY = "sessionKey";
    private static final String KEY_SESSION_ID = "sessionID";
    private static final String KEY_PAIRING_KEY = "pairingKey";
    private static final String KEY_TOKEN_KEY = "tokenKey";

    private String sessionKey;
    private String sessionID;
    private String pairingKey;
    private String token;


    public SamsungServiceConfig(String uuid) {
        super(uuid);
    }

    public SamsungServiceConfig(JSONObject obj) {
        super(obj);

        // optString without a default turns an absent key into an empty string, not null, so a
        // null check does not detect a missing value here.
        sessionKey = obj.optString(KEY_SESSION_KEY);
        sessionID = obj.optString(KEY_SESSION_ID);
        pairingKey = obj.optString(KEY_PAIRING_KEY);
        token = obj.optString(KEY_TOKEN_KEY);
    }

    public String getToken() { return token; }

    public void setToken(String token) {
        this.token = token;
        notifyUpdate();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        notifyUpdate();
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
        notifyUpdate();
    }

    public String getPairingKey() {
        return pairingKey;
    }

    public void setPairingKey(String pairingKey) {
        this.pairingKey = pairingKey;
        notifyUpdate();
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();

        try {
            // A null field is not written, because put with a null value removes the key; on the
            // next load that key then reads back as an empty string.
            obj.put(KEY_SESSION_KEY, sessionKey);
            obj.put(KEY_SESSION_ID, sessionID);
            obj.put(KEY_PAIRING_KEY, pairingKey);
            obj.put(KEY_TOKEN_KEY, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
