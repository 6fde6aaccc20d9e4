/*
 * Runs the DiscoveryManager singleton with RokuService over SSDPDiscoveryProvider against a RokuTv
 * answering on the loopback address. Every DiscoveryManagerListener callback is recorded as a
 * string in events. Each test starts through startDiscovery and waits with Await, and tearDown
 * stops both the manager and the TV between tests. The tests check what a found device carries,
 * that a late listener hears of it, that it is removed once the TV stops, that a failing send is
 * reported without ending the search, and that the id survives a restart.
 */
package com.connectsdk.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.connectsdk.Await;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RokuTv;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryManagerTest {
    private final List<String> events = new ArrayList<>();
    /**
     * The TV gets the SSDP search address, its id, friendly name and model; the last three come
     * back in the recorder's added line, along with 127.0.0.1.
     */
    private final RokuTv tv = new RokuTv(SSDPDiscoveryProvider.searchAddress(), "uuid:roku:ecp:YH00AB123456", "Living Room", "55R635");

    private final DiscoveryManagerListener recorder = new DiscoveryManagerListener() {
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            // One string holds id, name, model and IP, so a single contains check tests all four.
            events.add("added " + device.getId() + " " + device.getFriendlyName() + " " + device.getModelName() + " " + device.getIpAddress());
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            events.add("updated " + device.getId());
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            events.add("removed " + device.getId());
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            events.add("failed");
        }
    };

    @After
    public void tearDown() {
        // The manager is a process-wide singleton, so stopping it here keeps one test's discovery
        // from running into the next.
        DiscoveryManager.getInstance().stop();
        tv.stop();
    }

    private DiscoveryManager startDiscovery() {
        // Called on every start, including the second start in the restart test, before
        // getInstance.
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        DiscoveryManager manager = DiscoveryManager.getInstance();
        // Only this service and provider are registered; the failure test takes
        // getDiscoveryProviders().get(0) as the SSDP provider.
        manager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
        // The recorder is added before start, so no callback of this run is missed.
        manager.addListener(recorder);
        manager.start();
        return manager;
    }

    @Test
    public void findsTheTvWithItsServiceAndRemovesItOnceItStopsAnswering() throws Exception {
        tv.start();
        DiscoveryManager manager = startDiscovery();

        String added = "added uuid:roku:ecp:YH00AB123456 Living Room 55R635 127.0.0.1";
        // Waits for the whole added line, so the name, model and IP must all be filled in.
        Await.until("the TV", () -> events.contains(added));

        // A listener added later hears of the TV found before.
        List<ConnectableDevice> later = new ArrayList<>();
        // Added after the TV was found; the size check below runs without waiting, so the device
        // must be reported during addListener itself.
        manager.addListener(new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager m, ConnectableDevice device) {
                later.add(device);
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager m, ConnectableDevice device) {
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager m, ConnectableDevice device) {
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager m, ServiceCommandError error) {
            }
        });
        assertEquals(1, later.size());
        ConnectableDevice device = later.get(0);
        // Through RokuService the device offers KeyControl but not TVControl, and getCapability
        // gives null for the missing one.
        assertNotNull(device.getCapability(KeyControl.class));
        assertNull(device.getCapability(TVControl.class));

        tv.stop();
        Await.until("the removal", () -> events.contains("removed uuid:roku:ecp:YH00AB123456"));
        // Two events in all, one added and one removed, with no updated or failed in between.
        assertEquals(2, events.size());
    }

    @Test
    public void aFailedSendIsReportedAndTheSearchGoesOn() throws Exception {
        DiscoveryManager manager = startDiscovery();
        // An M-SEARCH too long for a datagram: its send fails in every round.
        manager.getDiscoveryProviders().get(0).addDeviceFilter(new DiscoveryFilter("Unsendable", "x".repeat(70000)));
        // Waits for the first failure only; discovery is not restarted before the TV comes up.
        Await.until("the failure", () -> events.contains("failed"));

        // Started after the failures, so finding the TV shows that the search rounds kept running
        // despite the failing send.
        tv.start();
        Await.until("the TV", () -> events.contains("added uuid:roku:ecp:YH00AB123456 Living Room 55R635 127.0.0.1"));
    }

    @Test
    public void aTvFoundAgainAfterARestartKeepsItsId() throws Exception {
        tv.start();
        startDiscovery();
        // Exactly one event, the TV added once, before the manager is stopped.
        Await.until("the TV", () -> events.size() == 1);
        // Stopped here by hand; tearDown stops the restarted manager at the end.
        DiscoveryManager.getInstance().stop();

        // Cleared, so the check below sees only what the second start reported.
        events.clear();
        startDiscovery();
        Await.until("the TV again", () -> events.size() == 1);
        // Same id as on the first start, so the id does not change on a restart.
        assertEquals("added uuid:roku:ecp:YH00AB123456 Living Room 55R635 127.0.0.1", events.get(0));
    }
}
