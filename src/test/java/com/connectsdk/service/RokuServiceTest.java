/*
 * Drives RokuService through a ConnectableDevice against a RokuTv started on loopback. setUp
 * starts the TV first, then builds a description that takes the TV's port, wraps the service in a
 * device, and registers a listener that logs device events as short strings. tearDown stops the
 * TV. Each test sends one command at a time and waits for its response before the next, so the
 * keys the TV records come back in call order.
 */
package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.connectsdk.Await;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RokuTv;

@RunWith(RobolectricTestRunner.class)
public class RokuServiceTest {
    /**
     * Built with the same UUID that the description and config below use.
     */
    private final RokuTv tv = new RokuTv(SSDPDiscoveryProvider.searchAddress(), "uuid:roku:ecp:1", "Den", "3930X");
    private final Heard heard = new Heard();
    private final List<String> deviceEvents = new ArrayList<>();
    private ConnectableDevice device;

    @Before
    public void setUp() throws Exception {
        // Started before the description is built, since the description reads its port from the
        // running TV.
        tv.start();
        ServiceDescription description = new ServiceDescription();
        description.setServiceID(RokuService.ID);
        description.setUUID("uuid:roku:ecp:1");
        description.setIpAddress("127.0.0.1");
        description.setPort(tv.getPort());
        device = new ConnectableDevice(description);
        device.addService(new RokuService(description, new ServiceConfig("uuid:roku:ecp:1")));
        // Only ready, disconnected, pairing and failed are logged; capability updates are ignored.
        device.addListener(new ConnectableDeviceListener() {
            @Override
            public void onDeviceReady(ConnectableDevice d) {
                deviceEvents.add("ready");
            }

            @Override
            public void onDeviceDisconnected(ConnectableDevice d, Error error) {
                deviceEvents.add("disconnected");
            }

            @Override
            public void onPairingRequired(ConnectableDevice d, DeviceService service, DeviceService.PairingType type) {
                deviceEvents.add("pairing");
            }

            @Override
            public void onCapabilityUpdated(ConnectableDevice d, List<String> added, List<String> removed) {
            }

            @Override
            public void onConnectionFailed(ConnectableDevice d, ServiceCommandError error) {
                deviceEvents.add("failed");
            }
        });
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void connectsWithoutPairingSendsKeysByTheirRokuNamesAndDisconnects() {
        device.connect();
        // No pairing prompt is answered here, so reaching ready shows that the service connects
        // without pairing.
        Await.until("ready", () -> deviceEvents.contains("ready"));
        assertTrue(device.isConnected());

        KeyControl keys = device.getCapability(KeyControl.class);
        // Each key waits for its own response before the next is sent, which keeps the order
        // returned by tv.getKeys fixed.
        keys.up(heard.response());
        Await.until("Up", () -> heard.events.size() == 1);
        keys.ok(heard.response());
        Await.until("Select", () -> heard.events.size() == 2);
        keys.volumeMute(heard.response());
        Await.until("VolumeMute", () -> heard.events.size() == 3);
        keys.sendKeyCode(KeyCode.REWIND, heard.response());
        Await.until("Rev", () -> heard.events.size() == 4);
        // ok is recorded as Select and REWIND as Rev, the names the TV received.
        assertEquals(Arrays.asList("Up", "Select", "VolumeMute", "Rev"), tv.getKeys());

        device.disconnect();
        Await.until("disconnected", () -> deviceEvents.contains("disconnected"));
        assertFalse(device.isConnected());
    }

    @Test
    public void powerStatusFollowsThePowerKeys() {
        // The device is never connected in this test, so the power commands go straight through
        // the capability.
        PowerControl power = device.getCapability(PowerControl.class);
        power.powerStatus(heard.response());
        Await.until("status", () -> heard.events.size() == 1);
        power.powerOff(heard.response());
        Await.until("off", () -> heard.events.size() == 2);
        power.powerStatus(heard.response());
        Await.until("status", () -> heard.events.size() == 3);
        power.powerOn(heard.response());
        Await.until("on", () -> heard.events.size() == 4);
        power.powerStatus(heard.response());
        Await.until("status", () -> heard.events.size() == 5);

        // Status replies sit at indexes 0, 2 and 4, around the off and on replies at 1 and 3. They
        // show the status following the power keys: active, off, then active again.
        assertEquals(PowerControl.PowerStatus.ActivePowerStatus, heard.events.get(0));
        assertEquals(PowerControl.PowerStatus.OffPowerStatus, heard.events.get(2));
        assertEquals(PowerControl.PowerStatus.ActivePowerStatus, heard.events.get(4));
        assertEquals(Arrays.asList("PowerOff", "PowerOn"), tv.getKeys());
    }

    @Test
    public void httpErrorsAndAnUnreachableTvReachTheListenerAsErrors() {
        KeyControl keys = device.getCapability(KeyControl.class);
        // The TV answers the next request with HTTP 503, which reaches the log as 503.
        tv.setStatus(503);
        keys.home(heard.response());
        Await.until("HTTP error", () -> heard.events.size() == 1);
        // With the TV stopped, the request cannot connect and the error arrives with code 0, so
        // the log reads 503, 0.
        tv.stop();
        keys.home(heard.response());
        Await.until("network error", () -> heard.events.size() == 2);
        assertEquals(Arrays.asList(503, 0), heard.events);
    }
}
