/*
 * An error with a numeric code and an optional payload, handed to ResponseListener.onError. It
 * extends Error, so if it is thrown, a catch of Exception does not catch it.
 */
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final Object payload;

    public ServiceCommandError(int code, String desc, Object payload) {
        super(desc);
        this.code = code;
        this.payload = payload;
    }

    /**
     * An error for an HTTP status other than 200.
     */
    public static ServiceCommandError getError(int code) {
        return new ServiceCommandError(code, "HTTP status " + code, null);
    }

    public static ServiceCommandError notSupported() {
        // Code 503 marks any request that a service will not make, e.g. a key that RokuService has
        // no name for.
        return new ServiceCommandError(503, "This function is not supported by the TV", null);
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }
}
