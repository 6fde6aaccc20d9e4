package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds TVs. Each registered service class names, through its static discoveryFilter(), what its
 * provider searches for; every TV found becomes one ConnectableDevice, kept by the TV's id, with a
 * service of each registered class that it answered for. Listeners hear of devices on the main
 * thread; one that is added also hears of the devices found before.
 */
public class DiscoveryManager {
    private static DiscoveryManager instance;

    private final Context context;
    private final List<SSDPDiscoveryProvider> discoveryProviders = new ArrayList<SSDPDiscoveryProvider>();
    private final Map<String, Class<? extends DeviceService>> deviceClasses = new HashMap<String, Class<? extends DeviceService>>();
    private final Map<String, ConnectableDevice> allDevices = new LinkedHashMap<String, ConnectableDevice>();
    private final List<DiscoveryManagerListener> discoveryListeners = new CopyOnWriteArrayList<DiscoveryManagerListener>();

    private DiscoveryManager(Context context) {
        this.context = context;
    }

    /**
     * Makes the manager that getInstance() returns; one made before is stopped.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.stop();
        }
        instance = new DiscoveryManager(context);
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    public void registerDeviceService(Class<? extends DeviceService> deviceClass,
                                      Class<? extends SSDPDiscoveryProvider> discoveryClass) {
        try {
            DiscoveryFilter filter = (DiscoveryFilter) deviceClass.getMethod("discoveryFilter").invoke(null);
            SSDPDiscoveryProvider provider = null;
            for (SSDPDiscoveryProvider existing : discoveryProviders) {
                if (existing.getClass() == discoveryClass) {
                    provider = existing;
                }
            }
            if (provider == null) {
                provider = discoveryClass.getConstructor(DiscoveryManager.class).newInstance(this);
                discoveryProviders.add(provider);
            }
            provider.addDeviceFilter(filter);
            deviceClasses.put(filter.getServiceId(), deviceClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot register " + deviceClass.getName(), e);
        }
    }

    public List<SSDPDiscoveryProvider> getDiscoveryProviders() {
        return new ArrayList<SSDPDiscoveryProvider>(discoveryProviders);
    }

    public void start() {
        for (SSDPDiscoveryProvider provider : discoveryProviders) {
            provider.start();
        }
    }

    public void stop() {
        for (SSDPDiscoveryProvider provider : discoveryProviders) {
            provider.stop();
        }
    }

    public void addListener(DiscoveryManagerListener listener) {
        discoveryListeners.add(listener);
        for (ConnectableDevice device : new ArrayList<ConnectableDevice>(allDevices.values())) {
            listener.onDeviceAdded(this, device);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        discoveryListeners.remove(listener);
    }

    /**
     * A provider found a service of a TV, or found it changed. Called on the main thread.
     */
    public void onServiceAdded(ServiceDescription description) {
        ConnectableDevice device = allDevices.get(description.getUUID());
        boolean isNew = device == null;
        if (isNew) {
            device = new ConnectableDevice(description);
            allDevices.put(description.getUUID(), device);
        } else {
            device.update(description);
        }

        DeviceService service = device.getServiceByName(description.getServiceID());
        if (service != null) {
            service.setServiceDescription(description);
        } else {
            Class<? extends DeviceService> deviceClass = deviceClasses.get(description.getServiceID());
            try {
                service = deviceClass.getConstructor(ServiceDescription.class, ServiceConfig.class)
                        .newInstance(description, new ServiceConfig(description.getUUID()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make " + deviceClass.getName(), e);
            }
            device.addService(service);
        }

        for (DiscoveryManagerListener listener : discoveryListeners) {
            if (isNew) {
                listener.onDeviceAdded(this, device);
            } else {
                listener.onDeviceUpdated(this, device);
            }
        }
    }

    /**
     * A provider lost a service of a TV; the TV goes once it has no service left, and keeps that
     * last service for whoever holds it.
     */
    public void onServiceRemoved(ServiceDescription description) {
        ConnectableDevice device = allDevices.get(description.getUUID());
        // A description that a newer one of the same service replaced is gone already.
        if (device == null || device.getServiceByName(description.getServiceID()) == null
                || device.getServiceByName(description.getServiceID()).getServiceDescription() != description) {
            return;
        }
        boolean removed = device.getServices().size() == 1;
        if (removed) {
            allDevices.remove(description.getUUID());
        } else {
            device.removeService(description.getServiceID());
        }
        for (DiscoveryManagerListener listener : discoveryListeners) {
            if (removed) {
                listener.onDeviceRemoved(this, device);
            } else {
                listener.onDeviceUpdated(this, device);
            }
        }
    }

    public void onServiceDiscoveryFailed(ServiceCommandError error) {
        for (DiscoveryManagerListener listener : discoveryListeners) {
            listener.onDiscoveryFailed(this, error);
        }
    }
}
