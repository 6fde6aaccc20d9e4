package com.connectsdk.service;

import com.connectsdk.Await;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a service tells its listener, in order.
 */
class Heard implements DeviceService.DeviceServiceListener {
    final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onConnectionSuccess(DeviceService service) {
        events.add("connected");
    }

    @Override
    public void onDisconnect(DeviceService service, Error error) {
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
        events.add("failed");
    }

    /**
     * The result of one call.
     */
    static class Reply<T> implements ResponseListener<T> {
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
            Await.until("a reply", () -> value != null || error != null);
            return this;
        }
    }
}
