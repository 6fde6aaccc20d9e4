package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.connectsdk.Await;
import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.PowerControl.PowerStatus;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
public class SonyServiceTest {
    /**
     * The only PIN the dispatcher accepts; any other Authorization value, or none, gets 401 from
     * accessControl.
     */
    private static final String PIN = "4711";
    /**
     * These three codes appear only in TABLE, so a matching entry in keys proves the service took
     * the code from the TV's table.
     */
    private static final String UP = "AAAAAQAAAAEAAAB0Aw==";
    private static final String CONFIRM = "AAAAAQAAAAEAAABlAw==";
    private static final String POWER_OFF = "AAAAAQAAAAEAAAAvAw==";
    /**
     * Reply to every non-power system call: the second element of result pairs key names with
     * codes, and only PowerOff, Up and Confirm are present, so a key such as HELP has no code.
     */
    private static final String TABLE = "{\"result\":[{\"bundled\":true,\"type\":\"RM-J1100\"},[{\"name\":\"PowerOff\",\"value\":\"" + POWER_OFF
            + "\"},{\"name\":\"Up\",\"value\":\"" + UP + "\"},{\"name\":\"Confirm\",\"value\":\"" + CONFIRM + "\"}]],\"id\":1}";
    /**
     * The app id that a launch must append to /DIAL/apps/.
     */
    private static final String NETFLIX = "com.sony.dtv.com.netflix.ninja.com.netflix.ninja.MainActivity";
    /**
     * Three apps in document order; only the first has an icon, and the third name is XML-escaped,
     * so the parsed list must read "Tom & Jerry".
     */
    private static final String APPS = "<service><app><id>com.sony.dtv.com.google.android.youtube.tv</id><name>YouTube</name>"
            + "<icon_url>http://127.0.0.1/yt.png</icon_url></app><app><id>" + NETFLIX + "</id><name>Netflix</name></app>"
            + "<app><id>com.sony.dtv.tomandjerry</id><name>Tom &amp; Jerry</name></app></service>";
    /**
     * Body of every accepted press, which heard records as the success value of a key command.
     */
    private static final String SENT = "<s:Envelope><s:Body><u:X_SendIRCCResponse/></s:Body></s:Envelope>";
    /**
     * Group 1 is the code between the IRCCCode tags; the dispatcher falls back to the whole body
     * when this does not match.
     */
    private static final Pattern SEND_IRCC = Pattern.compile(
            "<u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>(.*)</IRCCCode></u:X_SendIRCC>");

    /**
     * Bound in setUp and shut down after each test; one test shuts it early to make the TV
     * unreachable.
     */
    private final MockWebServer tv = new MockWebServer();
    /** The SOAPACTION and IRCC code of each key the TV got. */
    private final List<String> keys = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records listener callbacks and command results as events, in the order they arrive.
     */
    private final Heard heard = new Heard();
    /**
     * The description from Heard.loopbackTv points the service at the server started in setUp.
     */
    private final SonyService service = new SonyService(Heard.loopbackTv(), new ServiceConfig("sony"));

    /**
     * The listener is set before any test calls connect, so the pairing request and the connected
     * event are both recorded.
     */
    @Before
    public void setUp() throws Exception {
        // The TV: PIN pairing as Basic auth with a session cookie, its key table and power status
        // over JSON, keys as IRCC, apps over DIAL.
        tv.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Reading the body consumes it, so the copy is read here and take() can still read
                // the recorded body later.
                String body = request.getBody().clone().readUtf8();
                switch (request.getPath()) {
                    case "/sony/accessControl":
                        // An empty user name with the PIN as password; the first accessControl
                        // call carries no header, gets 401 and so prompts for a PIN.
                        String pin = "Basic " + Base64.getEncoder().encodeToString((":" + PIN).getBytes());
                        // The cookie is scoped to Path=/sony/ on this host, so it should come back
                        // on IRCC calls and nowhere else.
                        return pin.equals(request.getHeader("Authorization"))
                                ? new MockResponse().addHeader("Set-Cookie", "auth=tv-session; Path=/sony/").setBody("{\"result\":[],\"id\":1}")
                                : new MockResponse().setResponseCode(401);
                    case "/sony/system":
                        // One path serves both calls, told apart by the method name in the JSON
                        // body; power status is always standby here.
                        return new MockResponse().setBody(body.contains("\"getPowerStatus\"")
                                ? "{\"result\":[{\"status\":\"standby\"}],\"id\":1}" : TABLE);
                    case "/sony/IRCC":
                        // A press without the session cookie gets 403 and is not recorded, so keys
                        // holds only presses made after pairing.
                        if (!"auth=tv-session".equals(request.getHeader("Cookie"))) {
                            return new MockResponse().setResponseCode(403);
                        }
                        Matcher code = SEND_IRCC.matcher(body);
                        // Entries read "SOAPACTION code", which sent() builds for comparison; an
                        // unparsed body is kept whole, so a malformed press still shows.
                        keys.add(request.getHeader("SOAPACTION") + " " + (code.find() ? code.group(1) : body));
                        return new MockResponse().setBody(SENT);
                    case "/DIAL/sony/applist":
                        return new MockResponse().setBody(APPS);
                    default:
                        // Any launch under /DIAL/apps/ gets 201; every other path gets 404.
                        return new MockResponse().setResponseCode(request.getPath().startsWith("/DIAL/apps/") ? 201 : 404);
                }
            }
        });
        tv.start(InetAddress.getByName("127.0.0.1"), 80);
        service.setListener(heard);
    }

    @After
    public void tearDown() throws Exception {
        tv.shutdown();
    }

    /**
     * The order matters: connect draws the PIN_CODE pairing request, only then can sendPairingKey
     * answer it, and connected follows the second accessControl call.
     */
    private void pair() {
        service.connect();
        heard.await("pairing PIN_CODE");
        service.sendPairingKey(PIN);
        heard.await("connected");
    }

    /** The key table comes in after the connection, and until then a key sends nothing. */
    private void pressOnceTheKeyTableIsIn(Runnable key) {
        // The predicate is re-run until it holds, and presses happen only while keys is empty, so
        // presses made before the table arrives send nothing and the first that lands ends the
        // loop.
        Await.until("a key", () -> {
            if (keys.isEmpty()) {
                key.run();
            }
            return !keys.isEmpty();
        });
    }

    /**
     * The quoted SOAPACTION header value, a space, then the IRCC code, matching how the dispatcher
     * fills keys.
     */
    private static String sent(String code) {
        return "\"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\" " + code;
    }

    /**
     * Takes recorded requests in arrival order, waiting up to 5 seconds for each, and discards
     * those on other paths. Calls must therefore follow the order the requests were sent, or the
     * later one is lost; with none left it fails.
     */
    private RecordedRequest take(String path) throws InterruptedException {
        for (RecordedRequest request; (request = tv.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().startsWith(path)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    @Test
    public void aTvAskingForThePinPairsWithItAsBasicAuthThenGivesItsKeyTable() throws Exception {
        pair();

        // The first attempt carries no Authorization; the second must carry exactly the value the
        // dispatcher builds from ":" + PIN.
        assertNull(take("/sony/accessControl").getHeader("Authorization"));
        assertEquals("Basic OjQ3MTE=", take("/sony/accessControl").getHeader("Authorization"));
        // The next system call after pairing asks for the key table.
        assertTrue(take("/sony/system").getBody().readUtf8().contains("\"getRemoteControllerInfo\""));
        // Pairing yields exactly these two events, with no failure in between.
        assertEquals(Arrays.<Object>asList("pairing PIN_CODE", "connected"), heard.events);
        assertTrue(service.isConnected());
    }

    @Test
    public void anUnreachableTvFailsToConnectAndCanBeTriedAgain() throws Exception {
        // With the server down every request fails, so connect reports SONY_ERROR_CONNECT_FAILED.
        tv.shutdown();
        service.connect();
        heard.await("failed: " + SonyService.SONY_ERROR_CONNECT_FAILED);
        // A failed connect must leave the service able to try again; the second await asks for the
        // failure to have been heard twice.
        service.connect();
        heard.await("failed: " + SonyService.SONY_ERROR_CONNECT_FAILED, 2);
        assertFalse(service.isConnected());
    }

    @Test
    public void theSessionCookieGoesOnlyToTheTvThatSetIt() throws Exception {
        pair();
        // Same port, another loopback address, so only the host tells the two TVs apart.
        MockWebServer otherTv = new MockWebServer();
        // With no dispatcher the server answers from this queue, so the one reply goes to the
        // first request.
        otherTv.enqueue(new MockResponse().setBody("{\"result\":[{\"status\":\"active\"}],\"id\":1}"));
        otherTv.start(InetAddress.getByName("127.0.0.2"), 80);
        ServiceDescription other = Heard.loopbackTv();
        other.setIpAddress("127.0.0.2");

        new SonyService(other, new ServiceConfig("other")).powerStatus(heard.<PowerStatus>response());
        heard.await(PowerStatus.ActivePowerStatus);
        assertNull(otherTv.takeRequest().getHeader("Cookie"));
        otherTv.shutdown();
    }

    @Test
    public void anEmptyOrARefusedPinFails() {
        service.connect();
        heard.await("pairing PIN_CODE");

        // An empty PIN fails with its own code, and the service still takes another PIN
        // afterwards.
        service.sendPairingKey("");
        heard.await("failed: " + SonyService.SONY_ERROR_CONNECT_EMPTY_PAIRING_PIN);
        // A wrong PIN gets 401 from accessControl, which is reported as a failure during pairing.
        service.sendPairingKey("1234");
        heard.await("failed: " + SonyService.SONY_ERROR_CONNECT_DURING_PAIRING);

        assertEquals(Arrays.<Object>asList("pairing PIN_CODE", "failed: " + SonyService.SONY_ERROR_CONNECT_EMPTY_PAIRING_PIN,
                "failed: " + SonyService.SONY_ERROR_CONNECT_DURING_PAIRING), heard.events);
        assertFalse(service.isConnected());
    }

    @Test
    public void keysGoAsIrccWithTheCodeFromTheTvsTableAndOnesItLacksSendNothing() {
        pair();
        // Up is pressed with no listener; the helper retries until the press lands.
        pressOnceTheKeyTableIsIn(() -> service.up(null));

        // HELP is missing from TABLE, so nothing reaches the TV, and per the events check its
        // listener hears nothing either.
        service.sendKeyCode(KeyCode.HELP, heard.response());
        service.ok(heard.response());
        heard.await(SENT);

        // Compared as sets because the two presses may reach the server in either order.
        assertEquals(new HashSet<>(Arrays.asList(sent(UP), sent(CONFIRM))), new HashSet<>(keys));
        assertEquals(Arrays.<Object>asList("pairing PIN_CODE", "connected", SENT), heard.events);
    }

    @Test
    public void theAppsAreListedAndOneIsLaunchedThroughDial() throws Exception {
        pair();
        List<String> names = new ArrayList<>();
        service.getAppList(new Launcher.AppListListener() {
            @Override
            public void onSuccess(List<AppInfo> apps) {
                for (AppInfo app : apps) {
                    names.add(app.getName());
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        Await.until("the app list", () -> !names.isEmpty());
        // Names keep the XML order, with the entity unescaped.
        assertEquals(Arrays.asList("YouTube", "Netflix", "Tom & Jerry"), names);

        service.launchNetflix(null, new Launcher.AppLaunchListener() {
            @Override
            public void onSuccess(LaunchSession session) {
                heard.events.add("launched");
            }

            @Override
            public void onError(ServiceCommandError error) {
                // The error code lands in events instead of "launched", so a failed launch makes
                // the await below fail.
                heard.events.add(error.getCode());
            }
        });
        // Skips the pairing, key table and app list requests made earlier.
        RecordedRequest launch = take("/DIAL/apps/");
        assertEquals("POST /DIAL/apps/" + NETFLIX, launch.getMethod() + " " + launch.getPath());
        heard.await("launched");
    }

    @Test
    public void thePowerStatusIsTheTvsAnswerAndPowerOffSendsItsKey() {
        pair();
        service.powerStatus(heard.<PowerStatus>response());
        // The dispatcher always reports standby, so this checks the service maps that status to
        // StandByPowerStatus.
        heard.await(PowerStatus.StandByPowerStatus);

        pressOnceTheKeyTableIsIn(() -> service.powerOff(null));
        // Presses made before the table arrived sent nothing, so the first entry is the PowerOff
        // code.
        assertEquals(sent(POWER_OFF), keys.get(0));
    }
}
