package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.config.ServiceConfig;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanasonicServiceTest {
    /**
     * Body of each queued success; Heard records it as the onSuccess value, so four sends give
     * four SENT events.
     */
    private static final String SENT = "<s:Envelope><s:Body><u:X_SendKeyResponse/></s:Body></s:Envelope>";

    /** The TV's network remote; each test queues its answers. */
    private final MockWebServer tv = new MockWebServer();
    private final Heard heard = new Heard();
    private final PanasonicService service = new PanasonicService(Heard.loopbackTv(), new ServiceConfig("panasonic"));

    @Before
    public void setUp() throws Exception {
        // A fixed port: the service reaches this server from the loopback address it was given.
        tv.start(InetAddress.getByName("127.0.0.1"), 55000);
        service.setListener(heard);
        service.connect();
        heard.await("connected");
    }

    @After
    public void tearDown() throws Exception {
        tv.shutdown();
    }

    private void assertSent(String code) throws InterruptedException {
        // Requests come out in send order, so each command is followed by its own assertSent.
        RecordedRequest request = tv.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /nrc/control_0", request.getMethod() + " " + request.getPath());
        assertEquals("\"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"", request.getHeader("SOAPACTION"));
        assertTrue(request.getBody().readUtf8().contains("<s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\">"
                + "<X_KeyEvent>" + code + "</X_KeyEvent></u:X_SendKey></s:Body>"));
    }

    @Test
    public void aKeyAPowerKeyAndAMediaKeyGoAsSendKeyWithTheirCodes() throws Exception {
        assertTrue(service.isConnected());
        // One queued reply per command below; MockWebServer hands them out in order.
        for (int i = 0; i < 4; i++) {
            tv.enqueue(new MockResponse().setBody(SENT));
        }

        service.up(heard.response());
        // Each command maps to an NRC_ code ending in -ONOFF: up to NRC_UP, ok to NRC_ENTER,
        // powerOff to NRC_POWER, play to NRC_PLAY.
        assertSent("NRC_UP-ONOFF");
        service.ok(heard.response());
        assertSent("NRC_ENTER-ONOFF");
        service.powerOff(heard.response());
        assertSent("NRC_POWER-ONOFF");
        service.play(heard.response());
        assertSent("NRC_PLAY-ONOFF");

        heard.await(SENT, 4);
        // Exactly connected followed by four replies, so no errors and no extra callbacks.
        assertEquals(Arrays.<Object>asList("connected", SENT, SENT, SENT, SENT), heard.events);
    }

    @Test
    public void anHttpErrorReachesTheListenerAndAKeyWithoutACodeSendsNothing() throws Exception {
        tv.enqueue(new MockResponse().setResponseCode(500));

        // HELP is given no code: the events end up as only connected and 500, so this call sends
        // nothing and its listener hears nothing.
        service.sendKeyCode(KeyCode.HELP, heard.response());
        service.volumeUp(heard.response());
        // The 500 is the only queued reply, so it answers the volumeUp request.
        heard.await(500);

        assertSent("NRC_VOLUP-ONOFF");
        // A single request in all confirms that the HELP call sent nothing.
        assertEquals(1, tv.getRequestCount());
        assertEquals(Arrays.<Object>asList("connected", 500), heard.events);
    }
}
