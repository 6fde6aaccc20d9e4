/*
 * Groups the services found for one TV, keyed by service id, and acts as the listener of each
 * service it is given. It forwards connection, disconnection, pairing and failure events to every
 * ConnectableDeviceListener. connect() only starts services that are not connected yet.
 * getCapability picks the first service, in the order services were added, that is both of the
 * requested type and supports it.
 */
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.CapabilityMethods.CapabilityPriorityLevel;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One TV, with the services through which it is reached. It connects and disconnects them and
 * passes their events on to its listeners.
 */
public class ConnectableDevice implements DeviceService.DeviceServiceListener {
    private String id;
    private String ipAddress;
    private String friendlyName;
    private String modelName;
    /**
     * A LinkedHashMap keeps services in the order they were added, and that order decides which
     * service getCapability returns. A second service with the same id replaces the first in
     * place.
     */
    private final Map<String, DeviceService> services = new LinkedHashMap<String, DeviceService>();
    /**
     * Copy-on-write, so a listener may add or remove listeners during a dispatch without breaking
     * the loop.
     */
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<ConnectableDeviceListener>();

    public ConnectableDevice(ServiceDescription description) {
        update(description);
    }

    /**
     * Takes the TV's id, address and names from a newer description of it.
     */
    public void update(ServiceDescription description) {
        id = description.getUUID();
        ipAddress = description.getIpAddress();
        friendlyName = description.getFriendlyName();
        modelName = description.getModelName();
    }

    public String getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public void addService(DeviceService service) {
        services.put(service.getServiceDescription().getServiceID(), service);
        // The device replaces any listener the service had, so this service's events now reach
        // this device's listeners.
        service.setListener(this);
    }

    public void removeService(String serviceId) {
        // Only drops the map entry; the removed service still has this device as its listener.
        services.remove(serviceId);
    }

    public DeviceService getServiceByName(String serviceId) {
        return services.get(serviceId);
    }

    public Collection<DeviceService> getServices() {
        return new ArrayList<DeviceService>(services.values());
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void setPairingType(DeviceService.PairingType pairingType) {
        // null keeps each service's own pairing type.
        if (pairingType == null) {
            return;
        }
        for (DeviceService service : services.values()) {
            service.setPairingType(pairingType);
        }
    }

    public boolean isConnected() {
        for (DeviceService service : services.values()) {
            // Services that are not connectable are ignored; a single connectable service that is
            // not connected makes the whole device unconnected.
            if (service.isConnectable() && !service.isConnected()) {
                return false;
            }
        }
        // A device with no services never counts as connected. On such a device connect() reaches
        // the loop below, finds nothing to connect and reports nothing.
        return !services.isEmpty();
    }

    /**
     * Connects every service that is not connected yet. When all already are, the device is
     * reported ready at once.
     */
    public void connect() {
        if (isConnected()) {
            // null stands for no particular service; listeners get onDeviceReady at once, on the
            // caller's thread.
            onConnectionSuccess(null);
            return;
        }
        for (DeviceService service : getServices()) {
            // After this, each service's onConnectionSuccess calls onDeviceReady again, so
            // listeners can hear it once for every service that connects.
            if (!service.isConnected()) {
                service.connect();
            }
        }
    }

    public void disconnect() {
        for (DeviceService service : getServices()) {
            service.disconnect();
        }
    }

    /**
     * The first service that has the capability, as that capability, or null when none has it.
     */
    public <T extends CapabilityMethods> T getCapability(Class<T> controllerClass) {
        for (DeviceService service : services.values()) {
            // Both checks are needed. The service must implement the capability interface for the
            // cast to work, and its getPriorityLevel must not say NOT_SUPPORTED. The base
            // DeviceService says NOT_SUPPORTED for every capability.
            if (controllerClass.isInstance(service)
                    && service.getPriorityLevel(controllerClass) != CapabilityPriorityLevel.NOT_SUPPORTED) {
                return controllerClass.cast(service);
            }
        }
        return null;
    }

    @Override
    public void onConnectionSuccess(DeviceService service) {
        for (ConnectableDeviceListener listener : listeners) {
            listener.onDeviceReady(this);
        }
    }

    @Override
    public void onDisconnect(DeviceService service, Error error) {
        for (ConnectableDeviceListener listener : listeners) {
            listener.onDeviceDisconnected(this, error);
        }
    }

    @Override
    public void onPairingRequired(DeviceService service, DeviceService.PairingType pairingType, Object pairingData) {
        for (ConnectableDeviceListener listener : listeners) {
            listener.onPairingRequired(this, service, pairingType);
        }
    }

    @Override
    public void onPairingFailed(DeviceService service, Error error) {
        onConnectionFailure(service, error);
    }

    @Override
    public void onConnectionFailure(DeviceService service, Error error) {
        // A ServiceCommandError passes through unchanged. Any other Error is wrapped with code 0
        // and its message, and kept as the cause. A null error gives a wrapper with a null
        // message.
        ServiceCommandError commandError = error instanceof ServiceCommandError
                ? (ServiceCommandError) error
                : new ServiceCommandError(0, error == null ? null : error.getMessage(), error);
        for (ConnectableDeviceListener listener : listeners) {
            listener.onConnectionFailed(this, commandError);
        }
    }
}
