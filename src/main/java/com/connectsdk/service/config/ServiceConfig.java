/*
 * Keeps a TV's UUID and converts it to and from JSON; a listener is told when a subclass reports a
 * change.
 */
package com.connectsdk.service.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a service keeps about one TV between runs. Subclasses add their fields, call notifyUpdate()
 * when one changes, and extend toJSONObject() and the JSON constructor.
 */
public class ServiceConfig {
    public interface ServiceConfigListener {
        void onServiceConfigUpdate(ServiceConfig serviceConfig);
    }

    private static final String KEY_UUID = "UUID";

    private String serviceUUID;
    private ServiceConfigListener listener;

    public ServiceConfig(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public ServiceConfig(JSONObject json) {
        // A JSON object without UUID gives a null UUID rather than an exception.
        serviceUUID = json.optString(KEY_UUID, null);
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public ServiceConfigListener getListener() {
        return listener;
    }

    public void setListener(ServiceConfigListener listener) {
        this.listener = listener;
    }

    protected void notifyUpdate() {
        // Does nothing without a listener; nothing in this class calls it, so changes are reported
        // only when a subclass calls it.
        if (listener != null) {
            listener.onServiceConfigUpdate(this);
        }
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            // With a null UUID, org.json's put removes the key, so the result is {}, which the
            // JSON constructor reads back as a null UUID.
            obj.put(KEY_UUID, serviceUUID);
        } catch (JSONException e) {
            // A failed put is only printed, and the object is returned without UUID.
            e.printStackTrace();
        }
        return obj;
    }
}
