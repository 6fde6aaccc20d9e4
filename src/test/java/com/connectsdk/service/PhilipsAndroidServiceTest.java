/*
 * Drives PhilipsAndroidService against an HTTPS MockWebServer on port 1926 whose dispatcher
 * answers as the TV. /6/pair/request hands out an auth key, and every other path needs digest auth
 * built from the paired user and that key. /6/pair/grant checks the PIN and signature, and any
 * other path echoes the JSON "key" field with keyStatus. The tests cover PIN pairing, connecting
 * with saved credentials, a 403 that drops the connection and the key, untouched process-wide TLS
 * defaults, a retry after a failed pairing request, and keys the TV has no name for.
 */
package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.connectsdk.Await;
import com.connectsdk.service.config.PhilipsServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhilipsAndroidServiceTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The service stores the paired username and auth key here; tests preset or read them.
     */
    private final PhilipsServiceConfig config = new PhilipsServiceConfig("philips-uuid");
    private final Heard heard = new Heard();
    private PhilipsAndroidService service;

    // The TV stand-in: it pairs with PIN 5678 and asks for digest auth on every other request.
    private volatile String user;
    /**
     * Status for authenticated key requests; a test sets 403 to make the next key fail.
     */
    private volatile int keyStatus = 200;
    private final Dispatcher tv = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                String path = request.getPath();
                // Every request must carry a JSON body; a bad body or a missing field ends in the
                // catch below with a 500.
                JSONObject body = new JSONObject(request.getBody().readUtf8());
                if (path.equals("/6/pair/request")) {
                    user = body.getJSONObject("device").getString("id");
                    return new MockResponse().setBody("{\"error_id\":\"SUCCESS\",\"auth_key\":\"k3y\",\"timestamp\":1234}");
                }
                String auth = request.getHeader("Authorization");
                // A missing or wrong digest gets a 401 challenge with realm XTV, nonce n0nce and
                // qop auth, and the client must retry with digest.
                if (auth == null || !auth.contains("response=\"" + digest(auth, path) + "\"")) {
                    return new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Digest realm=\"XTV\", nonce=\"n0nce\", qop=\"auth\"");
                }
                if (path.equals("/6/pair/grant")) {
                    JSONObject grant = body.getJSONObject("auth");
                    // Passes only with PIN 5678 and a signature equal to the MD5 hex of the fixed
                    // string compared here; anything else gives 400.
                    boolean signed = grant.getString("pin").equals("5678") && grant.getString("auth_signature").equals(md5("12345678"));
                    return new MockResponse().setResponseCode(signed ? 200 : 400);
                }
                // The key name comes back as the body, which the tests read as the reply value,
                // for example "Standby" for powerOff.
                return new MockResponse().setResponseCode(keyStatus).setBody(body.getString("key"));
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500);
            }
        }
    };

    /**
     * Rebuilds the digest the client must send: HA1 is MD5 of user:XTV:k3y, HA2 is MD5 of
     * POST:path, and the response is MD5 of HA1:n0nce:nc:cnonce:auth:HA2, with nc and cnonce taken
     * from the client's own header.
     */
    private String digest(String auth, String path) throws Exception {
        String ha1 = md5(user + ":XTV:k3y");
        String ha2 = md5("POST:" + path);
        return md5(ha1 + ":n0nce:" + field(auth, "nc") + ":" + field(auth, "cnonce") + ":auth:" + ha2);
    }

    private static String field(String auth, String name) {
        // Takes the value after name=, with an optional quote, up to the next quote or comma; \b
        // keeps nc from matching inside cnonce. A missing field gives an empty string, so the
        // digest cannot match.
        Matcher m = Pattern.compile("\\b" + name + "=\"?([^\",]*)").matcher(auth);
        return m.find() ? m.group(1) : "";
    }

    private static String md5(String text) throws Exception {
        // ISO-8859-1 bytes; %032x keeps leading zeros, so the hex is always 32 characters.
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
        return String.format("%032x", new BigInteger(1, hash));
    }

    @Before
    public void setUp() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // HTTPS on the server; false turns off proxy tunnelling.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(tv);
        // Fixed port, the one the service calls at the loopback address.
        server.start(1926);
        ServiceDescription description = new ServiceDescription();
        description.setIpAddress("127.0.0.1");
        service = new PhilipsAndroidService(description, config);
        service.setListener(heard);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pairsWithThePinKeepsTheCredentialsAndSendsKeysWithDigestAuth() {
        service.connect();
        // No saved credentials, so connect first sends a pairing request and then asks for a PIN.
        Await.until("the PIN request", () -> heard.events.contains("pairing PIN_CODE"));
        assertEquals("/6/pair/request", takePath());

        // The PIN goes in a grant; the first grant meets the 401 challenge, and the retry carries
        // digest auth.
        service.sendPairingKey("5678");
        Await.until("the connection", () -> heard.events.contains("connected"));
        // After the grant, the service keeps the auth key from the request's answer and, as
        // username, the device id it sent.
        assertEquals("k3y", config.getAuthKey());
        assertEquals(user, config.getUsername());
        assertTrue(service.isConnected());

        Heard.Reply<Object> power = new Heard.Reply<>();
        service.powerOff(power);
        // The echoed key name shows that powerOff sends Standby.
        assertEquals("Standby", power.await().value);
        // Grant twice (challenge, then digest), but the key only once, so the key request carried
        // digest auth from the start.
        assertEquals(Arrays.asList("/6/pair/grant", "/6/pair/grant", "/6/input/key"), Arrays.asList(takePath(), takePath(), takePath()));
        // The key adds no listener events.
        assertEquals(Arrays.asList("pairing PIN_CODE", "connected"), heard.events);
    }

    @Test
    public void savedCredentialsConnectAtOnceAndARefusalDisconnects() {
        config.setUsername("me");
        config.setAuthKey("k3y");
        // The preset credentials match the dispatcher's user, so digest succeeds without pairing.
        user = "me";
        service.connect();
        Await.until("the connection", () -> heard.events.contains("connected"));

        Heard.Reply<Object> up = new Heard.Reply<>();
        service.up(up);
        assertEquals("CursorUp", up.await().value);

        // From here on, key requests pass auth and then get 403.
        keyStatus = 403;
        Heard.Reply<Object> down = new Heard.Reply<>();
        service.down(down);
        // The 403 reaches the reply as its error code; the service then disconnects and clears the
        // saved auth key.
        assertEquals(403, down.await().error.getCode());
        Await.until("the disconnect", () -> heard.events.contains("disconnected HTTP status 403"));
        assertFalse(service.isConnected());
        assertNull(config.getAuthKey());
    }

    @Test
    public void aKeyLeavesTheProcessWideTlsDefaultsAlone() {
        // Read before the key and compared by identity after, so replacing either default, even
        // with an equal object, fails the test.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        config.setUsername("me");
        config.setAuthKey("k3y");
        user = "me";
        service.connect();
        Heard.Reply<Object> home = new Heard.Reply<>();
        service.home(home);
        assertEquals("Home", home.await().value);
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    @Test
    public void aFailedPairingRequestLetsConnectTryAgain() throws Exception {
        // Shutting the server first makes the pairing request fail to connect.
        server.shutdown();
        service.connect();
        heard.await("pairing failed");
        assertFalse(service.isConnected());
        service.connect();
        // A second pairing failed shows that a failed first attempt does not keep connect from
        // trying again.
        heard.await("pairing failed", 2);
    }

    @Test
    public void keysTheTvHasNoNameForReportNotSupported() {
        Heard.Reply<Object> on = new Heard.Reply<>();
        // Called without connect; power on and info both fail with code 503.
        service.powerOn(on);
        assertEquals(503, on.await().error.getCode());
        Heard.Reply<Object> info = new Heard.Reply<>();
        service.info(info);
        assertEquals(503, info.await().error.getCode());
    }

    private String takePath() {
        try {
            // Blocks until a request has arrived; an interruption becomes a test failure.
            return server.takeRequest().getPath();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
