/*
 * Runs DiscoverActivity against a RokuTv server that answers on the SSDP search address. It checks
 * that a TV found by one screen is listed at once by a later one. Tapping that TV must store its
 * id as the recent device and start NavigationActivity, which opens connected and titled with the
 * model. The TV is started inside the test but stopped, with the DiscoveryManager singleton, after
 * every test.
 */
package com.zallevex.tclrc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.connectsdk.Await;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.zallevex.tclrc.R;
import com.zallevex.tclrc.TCLRCApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.RokuTv;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {
    private final RokuTv tv = new RokuTv(SSDPDiscoveryProvider.searchAddress(), "uuid:roku:ecp:YH00AB123456", "Living Room", "55R635");

    @After
    public void tearDown() {
        DiscoveryManager.getInstance().stop();
        tv.stop();
    }

    @Test
    public void listsTheTvsFoundAndATapOpensTheRemoteTitledWithTheModelName() throws Exception {
        tv.start();
        ActivityController<DiscoverActivity> first = Robolectric.buildActivity(DiscoverActivity.class).setup();
        ListView firstList = first.get().findViewById(R.id.device_list);
        // The first screen's search finds the TV; the second screen can only list it at once if
        // DiscoveryManager keeps what was found.
        Await.until("the TV listed", () -> firstList.getCount() == 1);
        // Destroyed, so only the later screen is alive when the tap happens.
        first.pause().stop().destroy();

        // A screen opened later lists the TV found before at once.
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        assertEquals(discover.getString(R.string.discovered_devices), discover.getSupportActionBar().getTitle());
        ListView list = discover.findViewById(R.id.device_list);
        // Listed by its friendly name, not its id or model.
        assertEquals("Living Room", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        // The start follows the tap asynchronously, so this polls before reading the intent.
        Await.until("the remote opened", () -> shadowOf(discover).peekNextStartedActivity() != null);
        Intent remote = shadowOf(discover).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), remote.getComponent().getClassName());

        TCLRCApplication app = (TCLRCApplication) RuntimeEnvironment.getApplication();
        // The id is stored so a later launch can reconnect without discovery.
        assertEquals("uuid:roku:ecp:YH00AB123456", app.getSharedPreferenceString("RECENT_DEVICE_ID", ""));
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, remote).setup().get();
        assertEquals("55R635", navigation.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.content).getVisibility());
        // Accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, navigation.findViewById(R.id.reconnect_content).getVisibility());
    }
}
