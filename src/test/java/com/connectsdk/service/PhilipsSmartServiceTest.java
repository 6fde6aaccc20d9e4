/*
 * Runs PhilipsSmartService against a local HTTP server. The server answers fixed JSON for the
 * current channel, a two-entry channel list and one source, and records each POST as its path plus
 * body. setUp starts that server and then builds the service with a loopback address and the
 * shared listener; tearDown shuts the server down. The tests follow connects and disconnects
 * through the listener's event log, read channels and inputs through typed reply objects, and
 * check that key, channel and source changes arrive as POST bodies.
 */
package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.connectsdk.Await;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.service.capability.ExternalInputControl.ExternalInputListListener;
import com.connectsdk.service.capability.TVControl.ChannelListListener;
import com.connectsdk.service.capability.TVControl.ChannelListener;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhilipsSmartServiceTest {
    private final MockWebServer server = new MockWebServer();
    private final Heard heard = new Heard();
    /**
     * The server's dispatch thread appends to this list while the test thread reads it, so a
     * copy-on-write list is used.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private PhilipsSmartService service;

    // The TV stand-in: channel 5 is on, channel 7 and one HDMI source are there; POSTs are kept.
    private final Dispatcher tv = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getPath();
            // Every POST, whatever its path, is logged as "path body" and answered 200 with no
            // body, so writes are checked only through this list.
            if (request.getMethod().equals("POST")) {
                posted.add(path + " " + request.getBody().readUtf8());
                return new MockResponse();
            }
            // GETs are matched on the exact path string, and any other path gets 404.
            switch (path) {
                case "/1/channels/current":
                    // The current channel carries only an id, so the expected name and preset must
                    // come from /1/channels/5 or from the full list.
                    return new MockResponse().setBody("{\"id\":\"5\"}");
                case "/1/channels/5":
                    return new MockResponse().setBody("{\"name\":\"News\",\"preset\":\"12\"}");
                case "/1/channels":
                    // The keys come in the order 5, 7. The test reads entry 1 as Sport, so it
                    // relies on the list keeping this order.
                    return new MockResponse().setBody("{\"5\":{\"name\":\"News\",\"preset\":\"12\"},\"7\":{\"name\":\"Sport\",\"preset\":\"3\"}}");
                case "/1/sources":
                    return new MockResponse().setBody("{\"hdmi1\":{\"name\":\"HDMI 1\"}}");
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }
    };

    /**
     * Binds the generic reply to the listener type that getCurrentChannel takes. Channels and
     * Inputs do the same for the list calls.
     */
    static class Channel extends Heard.Reply<ChannelInfo> implements ChannelListener {
    }

    static class Channels extends Heard.Reply<List<ChannelInfo>> implements ChannelListListener {
    }

    static class Inputs extends Heard.Reply<List<ExternalInputInfo>> implements ExternalInputListListener {
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(tv);
        // Binds the fixed port 1925, because the description below carries only an IP and no port.
        server.start(1925);
        ServiceDescription description = new ServiceDescription();
        description.setIpAddress("127.0.0.1");
        service = new PhilipsSmartService(description, new ServiceConfig("philips-uuid"));
        service.setListener(heard);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendsKeysAndReadsAndSetsChannelsAndSources() {
        service.connect();
        // isConnected is already true right after connect, but the listener's "connected" event is
        // awaited separately.
        assertTrue(service.isConnected());
        Await.until("the connection", () -> heard.events.contains("connected"));

        // Expected to POST the Confirm key, which counts as one of the three POSTs awaited below.
        service.ok(new Heard.Reply<>());
        Channel channel = new Channel();
        service.getCurrentChannel(channel);
        ChannelInfo current = channel.await().value;
        // Id, name and number are joined into one string: id 5, name News and preset 12 give "5
        // News 12".
        assertEquals("5 News 12", current.getId() + " " + current.getName() + " " + current.getNumber());

        Channels channels = new Channels();
        service.getChannelList(channels);
        ChannelInfo sport = channels.await().value.get(1);
        assertEquals("7 Sport 3", sport.getId() + " " + sport.getName() + " " + sport.getNumber());

        Inputs inputs = new Inputs();
        service.getExternalInputList(inputs);
        ExternalInputInfo hdmi = inputs.await().value.get(0);
        assertEquals("hdmi1 HDMI 1", hdmi.getId() + " " + hdmi.getName());

        // These two writes and the key are asynchronous, so only the count of three is awaited,
        // and containsAll ignores their order.
        service.setChannel(sport, new Heard.Reply<>());
        service.setExternalInput(hdmi, new Heard.Reply<>());
        Await.until("three POSTs", () -> posted.size() == 3);
        assertTrue(posted.containsAll(Arrays.asList("/1/input/key {\"key\":\"Confirm\"}",
                "/1/channels/current {\"id\":\"7\"}", "/1/sources/current {\"id\":\"hdmi1\"}")));
    }

    @Test
    public void connectsAgainAfterADisconnect() {
        service.connect();
        service.disconnect();
        assertFalse(service.isConnected());
        Await.until("the disconnect", () -> heard.events.contains("disconnected"));

        service.connect();
        assertTrue(service.isConnected());
        // The log must read exactly connected, disconnected, connected, so the second connect
        // reports again and no event is repeated.
        Await.until("the second connection", () -> heard.events.equals(Arrays.asList("connected", "disconnected", "connected")));
    }

    @Test
    public void powerOnReportsNotSupported() {
        Heard.Reply<Object> on = new Heard.Reply<>();
        service.powerOn(on);
        // The error code 503 on the reply is the only sign that power-on is not supported.
        assertEquals(503, on.await().error.getCode());
    }
}
