/*
 * Holds a Philips service's auth key and user name on top of the shared ServiceConfig fields, and
 * carries both to and from JSON. The JSON constructor assigns the fields directly, so restoring
 * does not call notifyUpdate. Each setter stores its value and then calls the inherited
 * notifyUpdate.
 */
package com.connectsdk.service.config;

import org.json.JSONException;
import org.json.JSONObject;

public class PhilipsServiceConfig extends ServiceConfig {
    private static final String KEY_AUTH = "authKey";
    private static final String KEY_USERNAME = "userNameKey";

    private String authKey;
    private String username;

    public PhilipsServiceConfig(String uuid) {
        super(uuid);
    }

    public PhilipsServiceConfig(JSONObject obj) {
        super(obj);
        // A missing key gives null rather than an empty string. toJSONObject leaves a null value
        // out, since org.json put with null removes the key, so a null stays null across a save
        // and load.
        authKey = obj.optString(KEY_AUTH, null);
        username = obj.optString(KEY_USERNAME, null);
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
        notifyUpdate();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        notifyUpdate();
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();

        try {
            obj.put(KEY_AUTH, authKey);
            obj.put(KEY_USERNAME, username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
