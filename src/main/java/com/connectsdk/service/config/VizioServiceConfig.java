/*
 * Keeps the Vizio auth value with the base ServiceConfig fields and writes it back out in
 * toJSONObject.
 */
package com.connectsdk.service.config;

import org.json.JSONException;
import org.json.JSONObject;

public class VizioServiceConfig extends ServiceConfig {
    /**
     * Public, so code may assign it directly, which skips the notifyUpdate call that setAuth
     * makes; both constructors that take an auth value also set it without notifying.
     */
    public String auth;

    public final static String AUTH = "auth";

    public VizioServiceConfig(JSONObject obj) {
        super(obj);

        // An absent key gives null, and toJSONObject omits a null auth.
        auth = obj.optString(AUTH, null);
    }

    public VizioServiceConfig(String uuid, String auth) {
        super(uuid);

        this.auth = auth;
    }

    public VizioServiceConfig(String uuid) {
        super(uuid);
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
        notifyUpdate();
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();

        try {
            obj.put(AUTH, this.auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }    
}
