/*
 * Runs one user session end to end and prints what happens rather than asserting, so it fails only
 * when a wait times out or next() finds an unexpected screen. Screens change by hand: next() takes
 * the intent the current activity started, closes that activity and builds the new one from the
 * intent. Each step must therefore wait until the start has happened. The TV starts before the
 * first activity and is stopped in finally, with discovery, even when a step fails.
 */
package com.zallevex.tclrc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.Await;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.zallevex.tclrc.ui.DiscoverActivity;
import com.zallevex.tclrc.ui.NavigationActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.RokuTv;

/**
 * Starts the app: under Robolectric, with the Roku TV stand-in on loopback, it creates the
 * application and its launcher activity and plays the user's part (wait for the discovery screen,
 * pick the TV, press remote buttons, disconnect from the drawer), printing what each screen shows
 * and the keys that the TV received. Surefire does not run it with the tests; start it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The list shows the third argument and the remote's title the fourth, as
        // DiscoverActivityTest checks.
        RokuTv tv = new RokuTv(SSDPDiscoveryProvider.searchAddress(), "uuid:roku:ecp:YH00AB123456", "Living Room", "55R635");
        tv.start();
        try {
            // setup() runs create, start, resume and visible, as a launch would.
            ActivityController<NavigationActivity> launcher = Robolectric.buildActivity(NavigationActivity.class).setup();
            show(launcher.get());

            say("waits 10 s: no TV is known yet, so the launcher opens the discovery screen");
            // The main looper runs on paused fake time, so only idling it fires the launcher's
            // ten-second move to discovery; polling alone would wait forever.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            ActivityController<DiscoverActivity> discover = next(launcher, DiscoverActivity.class);
            ListView list = discover.get().findViewById(R.id.device_list);
            // Discovery fills the list from the network, so this polls instead of idling a fixed
            // time.
            Await.until("a TV in the list", () -> list.getCount() > 0);
            show(discover.get());

            say("taps " + list.getItemAtPosition(0));
            shadowOf(list).performItemClick(0);
            // The remote is started some time after the tap, so the test polls for the started
            // intent before next() reads it.
            Await.until("the remote", () -> shadowOf(discover.get()).peekNextStartedActivity() != null);
            ActivityController<NavigationActivity> remote = next(discover, NavigationActivity.class);
            show(remote.get());

            int[] buttons = {R.id.btn_up, R.id.btn_ok, R.id.btn_volume_up, R.id.btn_play_pause};
            for (int i = 0; i < buttons.length; i++) {
                Button button = remote.get().findViewById(buttons[i]);
                say("presses " + button.getText());
                button.performClick();
                // A copy the lambda can capture; each press waits until the TV holds one more key,
                // so keys arrive in order and a lost one stops the run at that press.
                int pressed = i + 1;
                Await.until("the key at the TV", () -> tv.getKeys().size() == pressed);
            }

            DrawerLayout drawer = remote.get().findViewById(R.id.drawer_layout);
            // Opened without animation, so the menu is reachable at once.
            drawer.openDrawer(GravityCompat.START, false);
            Menu menu = ((NavigationView) remote.get().findViewById(R.id.nav_view)).getMenu();
            List<CharSequence> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                // Hidden items are skipped, since some menu entries show or hide with the purchase
                // state.
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i).getTitle());
                }
            }
            say("opens the drawer: " + items);
            say("taps " + menu.findItem(R.id.nav_disconnect).getTitle());
            // Runs the item's handler as a tap on it would.
            menu.performIdentifierAction(R.id.nav_disconnect, 0);
            Await.until("the discovery screen", () -> shadowOf(remote.get()).peekNextStartedActivity() != null);
            show(next(remote, DiscoverActivity.class).get());

            System.out.println("The TV received the keys " + tv.getKeys());
        } finally {
            // DiscoveryManager is a singleton and would keep searching into later tests, so it is
            // stopped before the TV.
            DiscoveryManager.getInstance().stop();
            tv.stop();
        }
    }

    private static void say(String what) {
        System.out.println("The user " + what);
    }

    /** The screen that the given one started, opened as the system would; the given one closes. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> current, Class<T> screen) {
        Intent intent = shadowOf(current.get()).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("Expected " + screen.getSimpleName() + ", got " + intent);
        }
        // The old screen goes through pause, stop and destroy first, so only one screen is alive
        // at a time.
        current.pause().stop().destroy();
        // The started intent is passed on so the new screen gets its extras.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Prints the title and which of four status views are shown, with text for TextViews, then the
     * device list if the screen has one. When the power button is shown, it also prints the
     * selected tab and the labels of the remote buttons.
     */
    private static void show(AppCompatActivity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ", title: " + screen.getSupportActionBar().getTitle());
        List<String> shown = new ArrayList<>();
        for (int id : new int[] {R.id.tbProgressAction, R.id.reconnect_content, R.id.content, R.id.txt_discover_status}) {
            View view = screen.findViewById(id);
            // isShown also needs every ancestor visible, so views inside a hidden panel are left
            // out.
            if (view != null && view.isShown()) {
                shown.add(screen.getResources().getResourceEntryName(id)
                        + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
            }
        }
        System.out.println("   shows: " + shown);
        ListView list = screen.findViewById(R.id.device_list);
        if (list != null) {
            List<Object> tvs = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) {
                tvs.add(list.getItemAtPosition(i));
            }
            System.out.println("   TVs listed: " + tvs);
        }
        View power = screen.findViewById(R.id.btn_power);
        if (power != null && power.isShown()) {
            TabLayout tabs = screen.findViewById(R.id.tabs);
            // Reads the buttons from the power button's parent, which must hold only Buttons or
            // the cast fails.
            ViewGroup remote = (ViewGroup) power.getParent();
            List<CharSequence> words = new ArrayList<>();
            for (int i = 0; i < remote.getChildCount(); i++) {
                words.add(((Button) remote.getChildAt(i)).getText());
            }
            System.out.println("   tab " + tabs.getTabAt(tabs.getSelectedTabPosition()).getText() + ", buttons: " + words);
        }
    }
}
