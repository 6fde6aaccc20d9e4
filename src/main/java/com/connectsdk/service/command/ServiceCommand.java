/*
 * Carries a request's target, optional payload, HTTP method and headers from the caller to its
 * service's sendCommand.
 */
package com.connectsdk.service.command;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

import java.util.HashMap;

/**
 * One request to a TV. send() hands it to its service, whose sendCommand carries it out and
 * reports to the response listener.
 */
public class ServiceCommand<T extends ResponseListener<?>> {
    private final DeviceService service;
    private final String target;
    private final Object payload;
    private final T responseListener;
    /**
     * Defaults to POST; another method has to be set before send(), because the service reads it
     * when the request runs.
     */
    private String httpMethod = "POST";
    /**
     * Each command has its own map; setHeader replaces any earlier value for the same name, and
     * getHeaders returns the map itself, not a copy.
     */
    private final HashMap<String, String> headers = new HashMap<String, String>();

    public ServiceCommand(DeviceService service, String target, Object payload, T listener) {
        this.service = service;
        this.target = target;
        this.payload = payload;
        this.responseListener = listener;
    }

    public void send() {
        // Does whatever the service's sendCommand does; in RokuService that is a background
        // request, so send() returns before the listener is called.
        service.sendCommand(this);
    }

    public String getTarget() {
        return target;
    }

    public Object getPayload() {
        return payload;
    }

    public T getResponseListener() {
        return responseListener;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
