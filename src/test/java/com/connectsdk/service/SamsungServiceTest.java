/*
 * Checks SamsungService against SamsungTv servers for three kinds of TV: a raw-socket legacy TV, a
 * Tizen TV over secure WebSocket, and a PIN-paired TV over HTTP and socket.io. Each test builds a
 * TV, then a service whose model name decides port and pairing type. It then waits on the shared
 * listener's event strings, such as "connected", "pairing PIN_CODE", or "failed: " followed by an
 * error. What reached the TV is read back from its received list. tearDown stops whichever TV a
 * test built; the model-name test builds none.
 */
package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.connectsdk.Await;
import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.SamsungServiceConfig;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.samsung.SamsungBuilderSocketClient;
import com.connectsdk.service.samsung.SamsungSocketClient;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungServiceTest {
    private final Heard heard = new Heard();
    private SamsungTv tv;

    @After
    public void tearDown() throws Exception {
        // tv stays null in tests that only build services, as the model-name test does.
        if (tv != null) {
            tv.stop();
        }
    }

    /**
     * Only the IP and model name are set; the port comes from the model name, as the first test
     * checks.
     */
    private SamsungService service(String modelName) {
        ServiceDescription description = new ServiceDescription();
        description.setIpAddress("127.0.0.1");
        description.setModelName(modelName);
        SamsungService service = new SamsungService(description, new ServiceConfig("samsung-1"));
        service.setListener(heard);
        return service;
    }

    /**
     * Blocks until the listener reports the given event, so callers can assert on state as soon as
     * this returns.
     */
    private SamsungService connect(String modelName, String expectedEvent) {
        SamsungService service = service(modelName);
        service.connect();
        heard.await(expectedEvent);
        return service;
    }

    /**
     * Matches a substring anywhere in any record, because a record can hold a whole JSON message.
     */
    private void awaitReceived(String what) {
        Await.until(what, () -> tv.received.stream().anyMatch(message -> message.contains(what)));
    }

    @Test
    public void modelNamePicksSeriesPortAndPairingType() {
        // Each row gives a model name, its expected port and its expected pairing type: the D name
        // gives 55000, the Q name 8001, and the H name 8000 with PIN pairing.
        String[][] cases = {{"UE40D5000", "55000", "FIRST_SCREEN"}, {"QE55Q-60R", "8001", "FIRST_SCREEN"}, {"UE40H6400", "8000", "PIN_CODE"}};
        for (String[] c : cases) {
            SamsungService service = service(c[0]);
            // The model name is passed as the assertion message, so a failure names its row.
            assertEquals(c[0], c[1], String.valueOf(service.getServiceDescription().getPort()));
            assertEquals(c[0], c[2], service.getPairingType().name());
        }
    }

    @Test
    public void legacyTvAuthenticatesTakesKeysTextTouchesAndKeyboardAndDisconnects() throws Exception {
        tv = SamsungTv.legacy(true);
        SamsungService service = connect("UE40D5000", "connected");
        assertTrue(service.isConnected());
        // The first record is the auth frame: a dotted address, this device's unique ID and the
        // name Remotie.
        assertTrue(tv.received.get(0).matches("auth [0-9.]* " + Util.uniqueID() + " Remotie"));

        // Completion is checked on the TV side, so no response listener is passed.
        service.volumeUp(null);
        awaitReceived("key KEY_VOLUP");
        service.sendText("hello world");
        awaitReceived("text hello world");
        // A negative offset must survive the trip: -3 comes back as "touch 200 -3".
        service.move(200, -3);
        awaitReceived("touch 200 -3");

        service.subscribeTextInputStatus(new TextInputControl.TextInputStatusListener() {
            @Override
            public void onSuccess(TextInputStatusInfo info) {
                heard.events.add("keyboard");
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        tv.keyboard("aGVsb"); // cut off, as a message split across chunks
        heard.await("keyboard");
        // The second, complete frame must raise a second keyboard event; the await with 2 waits
        // for that count.
        tv.keyboard("aGk=");
        heard.await("keyboard", 2);

        // Disconnect reports synchronously, so the event is checked without waiting.
        service.disconnect();
        assertTrue(heard.events.contains("disconnected"));
        assertFalse(service.isConnected());
    }

    @Test
    public void legacyTvDenialIsAConnectionFailure() throws Exception {
        tv = SamsungTv.legacy(false);
        // A legacy TV that denies the remote ends in a not-authorized failure, not in a pairing
        // prompt.
        SamsungService service = connect("UE40D5000", "failed: " + SamsungService.SAMSUNG_ERROR_CONNECT_NOT_AUTHORIZED);
        assertFalse(service.isConnected());
    }

    @Test
    public void tizenTvKeepsItsTokenAndTakesKeysAndText() throws Exception {
        tv = SamsungTv.tizen("{\"event\":\"ms.channel.connect\",\"data\":{\"id\":\"c1\",\"token\":\"4711\"}}");
        SamsungService service = connect("UE40K5500", "connected");
        // The first connection sends no token and is recorded as "token null". The TV's first
        // event hands out 4711, which the config keeps.
        assertEquals("token null", tv.received.get(0));
        assertEquals("4711", ((SamsungServiceConfig) service.getServiceConfig()).getToken());

        service.home(null);
        awaitReceived("\"DataOfCmd\":\"KEY_HOME\"");
        service.up(null);
        awaitReceived("\"DataOfCmd\":\"KEY_UP\"");
        service.sendText("hé");
        awaitReceived("SendInputString");
        // Records 1 and 2 are the home and up messages, sent with Cmd Click and Press. Record 3 is
        // the text message.
        assertEquals("Click", params(1).getString("Cmd"));
        assertEquals("Press", params(2).getString("Cmd"));
        JSONObject text = params(3);
        assertEquals("base64", text.getString("DataOfCmd"));
        // Non-ASCII text checks that Cmd carries the UTF-8 bytes of the text as Base64.
        assertEquals("hé", new String(Base64.decode(text.getString("Cmd"), Base64.DEFAULT), "UTF-8"));

        service.disconnect();
        assertTrue(heard.events.contains("disconnected"));
        // The reconnect must now present the saved token, recorded as "token 4711".
        service.connect();
        Await.until("second connection", () -> tv.received.contains("token 4711"));
    }

    @Test
    public void tizenClientConnectsAgainAfterItsDisconnect() throws Exception {
        tv = SamsungTv.tizen("{\"event\":\"ms.channel.connect\",\"data\":{\"id\":\"c1\"}}");
        SamsungService service = connect("UE40K5500", "connected");
        // A second client for the same service, reused across disconnect and connect. Each of its
        // connects adds one more "connected" event, bringing the count to 2 and then 3.
        SamsungSocketClient client = SamsungBuilderSocketClient.getInstance().makeTransport(service);
        client.setListener(service);
        client.connect();
        heard.await("connected", 2);
        client.disconnect();
        heard.await("disconnected");
        client.connect();
        heard.await("connected", 3);
    }

    /**
     * In a Tizen TV's log, index 0 is the token record and not JSON, so callers start at 1.
     */
    private JSONObject params(int index) throws Exception {
        return new JSONObject(tv.received.get(index)).getJSONObject("params");
    }

    @Test
    public void tizenTvDenialIsAConnectionFailure() throws Exception {
        tv = SamsungTv.tizen("{\"event\":\"ms.channel.unauthorized\"}");
        connect("UE40K5500", "failed: " + SamsungService.SAMSUNG_ERROR_CONNECT_NOT_AUTHORIZED);
    }

    @Test
    public void pinPairingSavesSessionThenSendsEncryptedKeys() throws Exception {
        tv = SamsungTv.pairing("1234");
        SamsungService service = connect("UE40H6400", "pairing PIN_CODE");
        // Before any PIN is entered only step 0 is requested; the recorded path drops everything
        // from the first &.
        assertEquals("GET /ws/pairing?step=0", tv.received.get(0));

        service.sendPairingKey("1234");
        heard.await("connected");
        SamsungServiceConfig config = (SamsungServiceConfig) service.getServiceConfig();
        // Session 7 comes from step 2. The session key has 64 characters, the same length as the
        // hex key the TV derives.
        assertEquals("7", config.getSessionID());
        assertEquals(64, config.getSessionKey().length());
        assertEquals("1234", config.getPairingKey());
        // After pairing, the PIN page is closed with a DELETE.
        awaitReceived("DELETE /ws/apps/CloudPINPage/run");

        service.sendKeyCode(KeyCode.KEY_DOWN, null);
        awaitReceived("\"param3\":\"KEY_DOWN\"");
        // Each decrypted record starts with its Session_Id, so this shows that messages on the
        // socket carry session 7.
        assertTrue(tv.received.stream().anyMatch(message -> message.startsWith("7 {\"eventType\":\"EMP\",\"plugin\":\"RemoteControl\"}")));
    }

    @Test
    public void wrongOrEmptyPinFailsAndClearsThePairing() throws Exception {
        tv = SamsungTv.pairing("1234");
        SamsungService service = connect("UE40J5200", "pairing PIN_CODE");
        service.sendPairingKey("9999");
        // The wrong PIN fails step 2 with a 401. This surfaces as a failure during pairing, and
        // the PIN page is still closed.
        heard.await("failed: " + SamsungService.SAMSUNG_ERROR_CONNECT_DURING_PAIRING);
        awaitReceived("DELETE");

        SamsungServiceConfig config = (SamsungServiceConfig) service.getServiceConfig();
        // Seeds a session and PIN so the empty-PIN path can be seen clearing both to empty
        // strings.
        config.setSessionID("7");
        config.setPairingKey("9999");
        service.sendPairingKey("");
        // Checked without waiting, so the empty-PIN failure is reported synchronously; the second
        // DELETE arrives asynchronously.
        assertTrue(heard.events.contains("failed: " + SamsungService.SAMSUNG_ERROR_CONNECT_EMPTY_PAIRING_PIN));
        Await.until("PIN page closed again", () -> tv.received.stream().filter(message -> message.startsWith("DELETE")).count() == 2);
        assertEquals("", config.getSessionID());
        assertEquals("", config.getPairingKey());
    }
}
