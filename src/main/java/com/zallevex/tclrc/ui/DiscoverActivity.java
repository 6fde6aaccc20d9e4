/*
 * Keeps a list of ConnectableDevice objects in step with the discovery callbacks and mirrors it
 * into an ArrayAdapter of friendly names, row for row. Discovery runs from onResume to onPause
 * through startDeviceDiscovery and stopDeviceDiscovery. A tap hands the tapped device and the
 * shared deviceListener to setupDevice. deviceListener detaches itself from the device on ready or
 * on failure, so it reacts to one outcome per attempt.
 */
package com.zallevex.tclrc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.zallevex.tclrc.BaseActivity;
import com.zallevex.tclrc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the TVs that discovery has found, by friendly name, while the screen is in front. A tap
 * connects the TV and opens the remote once it is ready; a failed connection is shown above the
 * list, which stays.
 */
public class DiscoverActivity extends BaseActivity {
    /**
     * Filled and emptied only by discoveryListener, and read by showDevices and the row click.
     */
    private final List<ConnectableDevice> devices = new ArrayList<ConnectableDevice>();
    private ArrayAdapter<String> adapter;
    private TextView txtStatus;

    private final DiscoveryManagerListener discoveryListener = new DiscoveryManagerListener() {
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            // The contains check keeps a device reported twice from getting two rows; the redraw
            // still runs.
            if (!devices.contains(device)) {
                devices.add(device);
            }
            showDevices();
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            // The device object is already in the list, so only its name needs redrawing, for
            // example when its friendly name changed.
            showDevices();
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            // Removing a device that is not in the list changes nothing, and the redraw then
            // leaves the rows as they were.
            devices.remove(device);
            showDevices();
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            // The failure is only shown in the status line; the device list stays as it was.
            txtStatus.setText(getString(R.string.discovery_failed, error.getMessage()));
        }
    };

    private final ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // Detached before moving on, so a later ready event for this device does not open the
            // remote a second time.
            device.removeListener(this);
            startNavigationActivity();
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device, Error error) {
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            // Detached on failure as on ready; the list stays, so the user can tap again.
            device.removeListener(this);
            // Formats the connection_failed string with the device's friendly name.
            txtStatus.setText(getString(R.string.connection_failed, device.getFriendlyName()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        txtStatus = findViewById(R.id.txt_discover_status);
        // Starts empty; showDevices fills it once discovery reports devices.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.device_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes devices directly, because showDevices adds the names in
                // list order.
                setupDevice(devices.get(position), deviceListener);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started each time the screen comes to the front and stopped in onPause. Devices found
        // earlier stay in the list across the pause.
        startDeviceDiscovery(discoveryListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDeviceDiscovery(discoveryListener);
    }

    /**
     * Clears the adapter and re-adds every name on each event. The work grows with the device
     * count, but rows and list indices always stay aligned.
     */
    private void showDevices() {
        adapter.clear();
        for (ConnectableDevice device : devices) {
            adapter.add(device.getFriendlyName());
        }
    }
}
