/*
 * Collects in one list, in arrival order, the DeviceService listener callbacks as short strings
 * and each response listener's result or error code. A test can then compare the whole sequence
 * with a single assertEquals. The await methods poll that list through Await, Reply holds one
 * call's outcome for tests that check it on its own, and loopbackTv gives a ServiceDescription
 * aimed at 127.0.0.1.
 */
package com.connectsdk.service;

import com.connectsdk.Await;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a service tells its listener and its response listeners, in order; the service tests
 * wait for it.
 */
final class Heard implements DeviceService.DeviceServiceListener {
    /**
     * CopyOnWriteArrayList lets callbacks add from any thread while the test thread reads during
     * Await.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();

    static ServiceDescription loopbackTv() {
        ServiceDescription description = new ServiceDescription();
        // Only the IP is set; the tests start their servers on this address.
        description.setIpAddress("127.0.0.1");
        return description;
    }

    /** Adds the result, or an error's code, to the events. */
    <T> ResponseListener<T> response() {
        return new ResponseListener<T>() {
            @Override
            public void onSuccess(T object) {
                events.add(object);
            }

            @Override
            public void onError(ServiceCommandError error) {
                // An error goes in as its bare code, for example 500, so the list mixes strings,
                // results and Integers.
                events.add(error.getCode());
            }
        };
    }

    void await(Object event, int times) {
        // Counts matches with equals, so await(500) matches the Integer error code and await(SENT,
        // 4) waits for four equal replies.
        Await.until(event + " x" + times, () -> Collections.frequency(events, event) >= times);
    }

    void await(Object event) {
        await(event, 1);
    }

    @Override
    public void onConnectionSuccess(DeviceService service) {
        events.add("connected");
    }

    @Override
    public void onDisconnect(DeviceService service, Error error) {
        // The message follows a space, for example "disconnected HTTP status 403"; a null error
        // gives plain "disconnected".
        events.add("disconnected" + (error == null ? "" : " " + error.getMessage()));
    }

    @Override
    public void onPairingRequired(DeviceService service, DeviceService.PairingType pairingType, Object pairingData) {
        events.add("pairing " + pairingType);
    }

    @Override
    public void onPairingFailed(DeviceService service, Error error) {
        events.add("pairing failed");
    }

    @Override
    public void onConnectionFailure(DeviceService service, Error error) {
        events.add("failed: " + error.getMessage());
    }

    /**
     * The result of one call.
     */
    static class Reply<T> implements ResponseListener<T> {
        /**
         * volatile, because the outcome may be set on another thread than the one polling in
         * await.
         */
        volatile T value;
        volatile ServiceCommandError error;

        @Override
        public void onSuccess(T object) {
            value = object;
        }

        @Override
        public void onError(ServiceCommandError e) {
            error = e;
        }

        Reply<T> await() {
            // Returns on the first of value or error, so a success with a null result never ends
            // the wait and times out.
            Await.until("a reply", () -> value != null || error != null);
            return this;
        }
    }
}
