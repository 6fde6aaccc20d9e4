/*
 * Shared base for the app's screens. It sets up analytics on create and starts or stops SSDP
 * discovery of Roku devices through the single DiscoveryManager. It connects a chosen device and
 * records it as the recent device, and it switches between the discovery and navigation screens.
 * The current device and the preferences live in the TCLRCApplication instance reached through
 * getApp, so every screen sees the same device.
 */
package com.zallevex.tclrc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.RokuService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallevex.tclrc.ui.DiscoverActivity;
import com.zallevex.tclrc.ui.NavigationActivity;

public class BaseActivity extends AppCompatActivity {

    public FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * The listener is added on every call, but the Roku service is registered and discovery
     * started only while no provider exists yet. A second screen calling this method therefore
     * just joins the discovery that is already running.
     */
    public void startDeviceDiscovery(DiscoveryManagerListener listener) {
        DiscoveryManager.getInstance().addListener(listener);

        if (DiscoveryManager.getInstance().getDiscoveryProviders().size() == 0) {

            DiscoveryManager.getInstance().registerDeviceService(RokuService.class,
                    SSDPDiscoveryProvider.class);

            DiscoveryManager.getInstance().start();

        }
    }

    /**
     * Only the listener is detached; the DiscoveryManager keeps running.
     */
    public void stopDeviceDiscovery(DiscoveryManagerListener listener) {
        DiscoveryManager.getInstance().removeListener(listener);

    }

    /**
     * The device becomes the app's current device and gets its listener before connect(), so
     * connection events reach deviceListener. The ID and model name are saved so the last device
     * can be found again. The model name goes under the friendly-name key.
     */
    public void setupDevice(final ConnectableDevice device, ConnectableDeviceListener deviceListener) {

        getApp().setConnectableDevice(device);
        getApp().getConnectableDevice().addListener(deviceListener);
        getApp().getConnectableDevice().setPairingType(null);
        getApp().getConnectableDevice().connect();
        getApp().setSharedPreferenceString("RECENT_DEVICE_ID", device.getId());
        getApp().setSharedPreferenceString("RECENT_DEVICE_FRIENDLY_NAME", device.getModelName());
    }

    /**
     * The cast throws ClassCastException if the application object is not a TCLRCApplication.
     */
    public TCLRCApplication getApp() {
        return (TCLRCApplication)getApplication();
    }


    /**
     * CLEAR_TOP removes any activities above an existing DiscoverActivity in the task, and finish
     * closes this screen, so pressing back does not return here.
     */
    public void startDiscoveryActivity() {
        Intent intent = new Intent(this, DiscoverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void startNavigationActivity() {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }
}
