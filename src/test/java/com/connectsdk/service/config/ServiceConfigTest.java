/*
 * Checks that the SamsungServiceConfig, PhilipsServiceConfig and VizioServiceConfig classes each
 * survive a round trip through toJSONObject, JSON text and their JSONObject constructor. It also
 * checks that each setter call tells the listener once. listened() attaches a listener that
 * appends every update to one list, so the counts in a test add up the setter calls made on that
 * config.
 */
package com.connectsdk.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceConfigTest {
    /**
     * A new test instance is made for each test, so this starts empty each time.
     */
    private final List<ServiceConfig> updates = new ArrayList<>();

    /**
     * Returns the same config, keeping its subtype, so construction and listening fit in one
     * expression.
     */
    private <T extends ServiceConfig> T listened(T config) {
        config.setListener(updates::add);
        return config;
    }

    @Test
    public void samsungConfigRoundTripsThroughJsonAndTellsItsListener() throws Exception {
        SamsungServiceConfig config = listened(new SamsungServiceConfig("tv-1"));
        config.setToken("t0k3n");
        config.setSessionKey("key");
        config.setSessionID("42");
        config.setPairingKey("1234");
        // Four setters, four updates.
        assertEquals(4, updates.size());

        // Goes through the JSON text, not the object, so every value must survive serialization.
        SamsungServiceConfig back = new SamsungServiceConfig(new JSONObject(config.toJSONObject().toString()));
        assertEquals("tv-1", back.getServiceUUID());
        assertEquals("t0k3n", back.getToken());
        assertEquals("key", back.getSessionKey());
        assertEquals("42", back.getSessionID());
        assertEquals("1234", back.getPairingKey());
    }

    @Test
    public void philipsConfigRoundTripsAndDropsClearedCredentials() throws Exception {
        PhilipsServiceConfig config = listened(new PhilipsServiceConfig("tv-2"));
        config.setUsername("user");
        config.setAuthKey("secret");
        PhilipsServiceConfig back = new PhilipsServiceConfig(new JSONObject(config.toJSONObject().toString()));
        assertEquals("user", back.getUsername());
        assertEquals("secret", back.getAuthKey());

        // Clearing to null also notifies: two earlier setters plus this make three updates.
        config.setAuthKey(null);
        assertEquals(3, updates.size());
        // The cleared key must read back as null after the round trip.
        assertNull(new PhilipsServiceConfig(new JSONObject(config.toJSONObject().toString())).getAuthKey());
    }

    @Test
    public void vizioConfigRoundTripsAndTellsItsListener() throws Exception {
        VizioServiceConfig config = listened(new VizioServiceConfig("tv-3"));
        config.setAuth("abc");
        // One setter, one update.
        assertEquals(1, updates.size());
        VizioServiceConfig back = new VizioServiceConfig(new JSONObject(config.toJSONObject().toString()));
        assertEquals("tv-3", back.getServiceUUID());
        assertEquals("abc", back.getAuth());
    }
}
