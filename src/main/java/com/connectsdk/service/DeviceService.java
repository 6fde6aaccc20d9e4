package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.CapabilityMethods.CapabilityPriorityLevel;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

/**
 * The base of every TV service. A service is made with the description that discovery found and
 * its config, connects (pairing where the TV asks for it), then sends its commands through
 * sendCommand. Whoever connects it hears the outcome through its DeviceServiceListener.
 */
public class DeviceService {
    public enum PairingType {
        NONE,
        FIRST_SCREEN,
        PIN_CODE
    }

    public interface DeviceServiceListener {
        void onConnectionSuccess(DeviceService service);

        void onDisconnect(DeviceService service, Error error);

        void onPairingRequired(DeviceService service, PairingType pairingType, Object pairingData);

        void onPairingFailed(DeviceService service, Error error);

        void onConnectionFailure(DeviceService service, Error error);
    }

    protected ServiceDescription serviceDescription;
    protected ServiceConfig serviceConfig;
    protected DeviceServiceListener listener;
    protected PairingType pairingType = PairingType.NONE;
    protected boolean connected = false;

    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
        setServiceDescription(serviceDescription);
    }

    public DeviceService(ServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public DeviceServiceListener getListener() {
        return listener;
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    public PairingType getPairingType() {
        return pairingType;
    }

    public void setPairingType(PairingType pairingType) {
        this.pairingType = pairingType;
    }

    public boolean isConnectable() {
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void sendPairingKey(String pairingKey) {
    }

    public void cancelPairing() {
    }

    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        return CapabilityPriorityLevel.NOT_SUPPORTED;
    }

    /**
     * Carries out one command and reports to its response listener; each service sends its own way.
     */
    public void sendCommand(ServiceCommand<?> command) {
    }

    /**
     * Tells the listener, on the main thread, that the service is ready for commands.
     */
    protected void reportConnected(final boolean ready) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (ready && listener != null) {
                    listener.onConnectionSuccess(DeviceService.this);
                }
            }
        });
    }
}
