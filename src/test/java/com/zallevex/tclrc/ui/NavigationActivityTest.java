/*
 * Tests NavigationActivity with a RokuTv started on the SSDP address before each test and stopped
 * after it, along with discovery and the PlayStore purchases. Work that waits on a timer, such as
 * the ten-second move to discovery, interstitials and the rate popup, is driven by idle(), which
 * advances the paused main looper. Work that waits on the network is polled with Await.until.
 * Analytics events are read from the list on the FirebaseAnalytics instance, and app logs under
 * the TCLRC tag are counted with logged().
 */
package com.zallevex.tclrc.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;

import com.android.billingclient.api.PlayStore;
import com.connectsdk.Await;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zallevex.tclrc.Constants;
import com.zallevex.tclrc.R;
import com.zallevex.tclrc.TCLRCApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.RokuTv;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    /**
     * The same id the TV announces, so storing it lets the launcher reconnect by itself.
     */
    private static final String TV_ID = "uuid:roku:ecp:YH00AB123456";
    private final RokuTv tv = new RokuTv(SSDPDiscoveryProvider.searchAddress(), TV_ID, "Living Room", "55R635");
    private TCLRCApplication app;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        app = (TCLRCApplication) RuntimeEnvironment.getApplication();
        // Events are appended in order, so tests check the last element, exact lists or counts.
        events = FirebaseAnalytics.getInstance(app).events;
        tv.start();
    }

    @After
    public void tearDown() {
        DiscoveryManager.getInstance().stop();
        tv.stop();
        // Purchases made with PlayStore.buy would otherwise carry into later tests.
        PlayStore.clear();
    }

    /**
     * Runs every posted or delayed main-thread task that falls due within the given fake seconds.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Checks only the view's own visibility, not that of its parents.
     */
    private static boolean shown(NavigationActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void close(ActivityController<NavigationActivity> controller) {
        controller.pause().stop().destroy();
    }

    private static ActivityController<NavigationActivity> launch() {
        return Robolectric.buildActivity(NavigationActivity.class).setup();
    }

    /** The launcher, connected by itself to the TV whose id is stored. */
    private ActivityController<NavigationActivity> connected() {
        app.setSharedPreferenceString("RECENT_DEVICE_ID", TV_ID);
        ActivityController<NavigationActivity> controller = launch();
        Await.until("the TV connected", () -> shown(controller.get(), R.id.content));
        return controller;
    }

    /** Runs the drawer's closing slide, which Robolectric draws no frames for, frame by frame. */
    private static boolean closes(DrawerLayout drawer) {
        // 100 frames of 16 ms cap the slide at 1.6 s of fake time; computeScroll advances the
        // drawer's scroller each frame, and the loop ends early once it is closed.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    /** How many of the app's log lines start so. */
    private static long logged(String start) {
        // Counts run across the whole test, so tests compare against running totals, such as 2 for
        // a TV added a second time.
        return ShadowLog.getLogsForTag("TCLRC").stream().filter(log -> log.msg.startsWith(start)).count();
    }

    private static String startedScreen(NavigationActivity activity) {
        // Takes the queued intent off the shadow, so a second call sees the next start or none.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensWithDrawerTabsAndRemoteAndShowsTheReconnectPanelUntilATvConnects() {
        // No stored id, so nothing connects and the reconnect panel stays up.
        NavigationActivity activity = launch().get();

        assertEquals(activity.getString(R.string.discovered_devices), activity.getSupportActionBar().getTitle());
        assertTrue(shown(activity, R.id.reconnect_content));
        assertTrue(shown(activity, R.id.tbProgressAction));
        assertFalse(shown(activity, R.id.content));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Remote", tabs.getTabAt(0).getText());
        assertEquals(1, tabs.getTabCount());
        // The launcher has registered discovery providers even with no TV known.
        assertFalse(DiscoveryManager.getInstance().getDiscoveryProviders().isEmpty());
    }

    @Test
    public void reconnectsByTheStoredIdOnEachResumeAndWithoutItOpensDiscoveryAfterTenSeconds() {
        ActivityController<NavigationActivity> withoutId = launch();
        // At 9 fake seconds nothing has started; the next second reaches 10 and the discovery
        // screen starts, so the timer fires at ten seconds.
        idle(9);
        assertNull(shadowOf(withoutId.get()).getNextStartedActivity());
        idle(1);
        assertEquals(DiscoverActivity.class.getName(), startedScreen(withoutId.get()));
        close(withoutId);

        ActivityController<NavigationActivity> controller = connected();
        NavigationActivity activity = controller.get();
        assertEquals("55R635", activity.getSupportActionBar().getTitle());
        assertFalse(shown(activity, R.id.reconnect_content));
        assertFalse(shown(activity, R.id.tbProgressAction));

        ConnectableDevice device = app.getConnectableDevice();
        // Pausing disconnects the TV and clears the app's device; resuming reconnects the same
        // device object by the stored id.
        controller.pause();
        Await.until("the TV dropped", () -> app.getConnectableDevice() == null);
        assertFalse(device.isConnected());
        controller.resume();
        Await.until("the TV again", () -> device.isConnected() && shown(activity, R.id.content));
        // Once reconnected, the ten-second timer must not open discovery.
        idle(10);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void remoteButtonsSendTheirKeysToTheTvAndPowerSwitchesIt() {
        NavigationActivity activity = connected().get();
        int[] buttons = {R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right, R.id.btn_ok, R.id.btn_back,
                R.id.btn_home, R.id.btn_info, R.id.btn_volume_up, R.id.btn_volume_down, R.id.btn_mute,
                R.id.btn_rewind, R.id.btn_play_pause, R.id.btn_fast_forward};
        for (int i = 0; i < buttons.length; i++) {
            final int pressed = i + 1;
            activity.findViewById(buttons[i]).performClick();
            // One press at a time, so the TV's keys keep button order and a lost key stops the
            // test at its index.
            Await.until("key " + pressed, () -> tv.getKeys().size() == pressed);
        }
        // The key names the TV received, in button order; for example OK arrives as Select and
        // play/pause as Play.
        assertEquals(Arrays.asList("Up", "Down", "Left", "Right", "Select", "Back", "Home", "Info", "VolumeUp",
                "VolumeDown", "VolumeMute", "Rev", "Play", "Fwd"), tv.getKeys());

        // The power button toggles: the first press switches the TV off and the second switches it
        // on again.
        activity.findViewById(R.id.btn_power).performClick();
        Await.until("the TV off", () -> !tv.isPowerOn());
        activity.findViewById(R.id.btn_power).performClick();
        Await.until("the TV on", tv::isPowerOn);
    }

    @Test
    public void theRemoteKeepsItsTvWhileDiscoveryStopsHearingItAndSendsToItOnceItAnswersAgain() throws Exception {
        NavigationActivity activity = connected().get();
        ConnectableDevice device = app.getConnectableDevice();

        tv.stop();
        // Discovery logs the removal once while the remote keeps its device.
        Await.until("the TV removed", () -> logged("NavigationActivity: discoveryManagerListener.onDeviceRemoved") == 1);
        activity.findViewById(R.id.btn_up).performClick();
        // A key sent to the stopped TV fails and is logged instead of ending the activity.
        Await.until("the key's error logged", () -> logged("RemoteFragment: key failed") == 1);

        tv.start();
        // 2, because the first add was logged at the initial connect.
        Await.until("the TV found again", () -> logged("NavigationActivity: discoveryManagerListener.onDeviceAdded") == 2);
        activity.findViewById(R.id.btn_up).performClick();
        Await.until("the key", () -> tv.getKeys().equals(Collections.singletonList("Up")));
        // The same device object carries the key; no new device replaced it.
        assertSame(device, app.getConnectableDevice());
    }

    @Test
    public void drawerItemsFireTheirIntentOrActionAndEventAndCloseTheDrawer() {
        // Bought before launch, so the activity sees premium when it starts.
        PlayStore.buy(Constants.PREMIUM_SKU);
        NavigationActivity activity = connected().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity for SENDTO with a mailto scheme, so the feedback intent can
        // resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);

        // Each row holds a menu item id, the analytics event it must log last, and the action and
        // data of the intent it must start.
        Object[][] items = {
                {R.id.nav_rate, "press_rate_button", Intent.ACTION_VIEW, "market://details?id=com.zallevex.tclrc"},
                {R.id.nav_like, "press_like_button", Intent.ACTION_VIEW, "https://www.facebook.com/exampleapp/"},
                {R.id.nav_send_feedback, "press_send_feedback_button", Intent.ACTION_SENDTO, "mailto:"},
                {R.id.nav_privacy_policy, "store_screen", Intent.ACTION_VIEW, "https://vendor.example/privacy/"}};
        for (Object[] item : items) {
            // Opened again for each item, because the previous item closed it.
            drawer.openDrawer(GravityCompat.START, false);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            menu.performIdentifierAction((Integer) item[0], 0);
            // One fake second lets the posted start and event run.
            idle(1);
            assertEquals(item[1], events.get(events.size() - 1));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(item[2], intent.getAction());
            assertEquals(item[3], intent.getDataString());
            assertTrue(closes(drawer));
            // Only the feedback mail carries recipients and a subject.
            if (intent.getAction().equals(Intent.ACTION_SENDTO)) {
                assertArrayEquals(Constants.FEEDBACK_EMAILS, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
                assertEquals("TV Remote feedback, version 1.1.6", intent.getStringExtra(Intent.EXTRA_SUBJECT));
            }
        }

        assertTrue(activity.isPremiumPurchased());
        assertFalse(menu.findItem(R.id.nav_store).isVisible());
        // Consuming happens asynchronously; once premium is gone the store item shows again.
        menu.performIdentifierAction(R.id.nav_consume_store, 0);
        Await.until("premium consumed", () -> !activity.isPremiumPurchased());
        assertTrue(menu.findItem(R.id.nav_store).isVisible());

        menu.performIdentifierAction(R.id.nav_disconnect, 0);
        Await.until("the TV disconnected", () -> app.getConnectableDevice() == null);
        // The default null proves an empty string was written, so the launcher no longer has a TV
        // to reconnect to.
        assertEquals("", app.getSharedPreferenceString("RECENT_DEVICE_ID", null));
        assertEquals(DiscoverActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void afterDisconnectTheRemoteResumedBeforeLeavingDoesNotConnectBackByItself() {
        ActivityController<NavigationActivity> controller = connected();
        ConnectableDevice device = app.getConnectableDevice();
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_disconnect, 0);
        controller.pause();
        Await.until("the TV disconnected", () -> app.getConnectableDevice() == null);
        controller.resume();
        // Discovery finds the TV again, but with the stored id emptied the device stays
        // disconnected and discovery is the screen started.
        Await.until("the TV found again", () -> logged("NavigationActivity: discoveryManagerListener.onDeviceAdded") == 2);
        idle(10);
        assertFalse(device.isConnected());
        assertEquals(DiscoverActivity.class.getName(), startedScreen(controller.get()));
    }

    @Test
    public void interstitialsFollowTheFirstThenTheSecondIntervalOnlyWhenAdsAreOnAndPremiumIsNotBought() {
        ActivityController<NavigationActivity> controller = connected();
        // Nothing at 29 s and exactly one show and dismiss by 31 s, so the first ad falls due at
        // about 30 s, the fetched first interval.
        idle(29);
        assertFalse(events.contains("ads_show_success"));
        idle(2);
        assertEquals(Arrays.asList("ads_show_success", "ads_dismiss"), events);
        assertTrue(((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_store).isVisible());
        // No second ad by 149 s, one by 151 s, so the second comes about 120 s after the first.
        idle(118);
        assertEquals(1, Collections.frequency(events, "ads_show_success"));
        idle(2);
        assertEquals(Arrays.asList("ads_show_success", "ads_dismiss", "ads_show_success", "ads_dismiss"), events);
        close(controller);

        controller = Robolectric.buildActivity(NavigationActivity.class).create();
        // Defaults are set between create and start, so the resumed activity reads ads as disabled
        // and no ad shows in 60 s.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("prod_ad_enable", "false"));
        controller.start().postCreate(null).resume().visible();
        idle(60);
        assertEquals(2, Collections.frequency(events, "ads_show_success"));
        close(controller);

        // With premium bought the store item hides and no ad shows in 60 s, so the count stays at
        // the two from the first screen.
        PlayStore.buy(Constants.PREMIUM_SKU);
        controller = launch();
        idle(60);
        assertFalse(((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_store).isVisible());
        assertEquals(2, Collections.frequency(events, "ads_show_success"));
    }

    @Test
    public void theRatePopupIsOfferedOnlyOncePremiumIsKnownToBeBought() {
        // The first launch sees no purchase; the second learns of it but shows no popup; only the
        // third shows it.
        close(launch());
        PlayStore.buy(Constants.PREMIUM_SKU);
        close(launch());
        assertFalse(events.contains("rate_display_alert"));
        launch();
        assertTrue(events.contains("rate_display_alert"));
    }

    @Test
    public void remoteConfigIsFetchedWhenThereWasNoneOrTheLastIsOverTwelveHoursOld() {
        close(launch());
        // The first launch fetches: a fetch time is set, one success is logged and the first
        // interval reads 30.
        assertNotEquals(-1, FirebaseRemoteConfig.getInstance().getInfo().getFetchTimeMillis());
        assertEquals(1, logged("NavigationActivity: Fetch Succeeded"));
        assertEquals(30, FirebaseRemoteConfig.getInstance().getLong("prod_ad_first_interval"));

        // The fetch time is kept in this preferences file, so writing it here ages the last fetch.
        SharedPreferences fetchInfo = app.getSharedPreferences("remote_config_stand_in", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // 11 hours is under the 12-hour limit, so the next launch must not fetch and the time and
        // count stay unchanged.
        long recent = now - TimeUnit.HOURS.toMillis(11);
        fetchInfo.edit().putLong("fetch_time", recent).commit();
        close(launch());
        assertEquals(recent, FirebaseRemoteConfig.getInstance().getInfo().getFetchTimeMillis());
        assertEquals(1, logged("NavigationActivity: Fetch Succeeded"));

        // 13 hours is over the limit, so the launch fetches again: the new time is at or after now
        // and the count reaches 2.
        fetchInfo.edit().putLong("fetch_time", now - TimeUnit.HOURS.toMillis(13)).commit();
        close(launch());
        assertTrue(FirebaseRemoteConfig.getInstance().getInfo().getFetchTimeMillis() >= now);
        assertEquals(2, logged("NavigationActivity: Fetch Succeeded"));
    }
}
