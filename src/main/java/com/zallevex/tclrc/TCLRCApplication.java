/*
 * Process-wide state for the app. On launch it starts the DiscoveryManager and crash reporting. It
 * holds the one current ConnectableDevice that the activities share, and it wraps a private
 * SharedPreferences file named Preferences with typed get and set helpers. Writes use apply, so
 * the change is visible in memory at once and is written to disk in the background. The
 * recent-device keys and a generated user ID are kept in the same file.
 */
package com.zallevex.tclrc;

import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.UUID;

public class TCLRCApplication extends MultiDexApplication {

    private ConnectableDevice connectableDevice;

    @Override
    public void onCreate() {
        // The DiscoveryManager is initialised with the application context here, before any
        // activity calls DiscoveryManager.getInstance.
        DiscoveryManager.init(getApplicationContext());
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    public ConnectableDevice getConnectableDevice() {
        return connectableDevice;
    }

    public void setConnectableDevice(ConnectableDevice device) {
        this.connectableDevice = device;
    }

    public void setSharedPreferenceString(String key, String value) {
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);
        editor.apply();
    }

    public int getSharedPreferenceInt(String key, int defaultValue) {
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);

        return prefs.getInt(key, defaultValue);
    }
    public void setSharedPreferenceInt(String key, int value) {
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    public String getSharedPreferenceString(String key, String defaultValue) {
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);

        return prefs.getString(key, defaultValue);
    }

    public void setSharedPreferenceBoolean(String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getSharedPreferenceBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);

        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * The keys are set to empty strings rather than removed, so readers must treat "" as meaning
     * there is no recent device.
     */
    public void clearRecentDeviceSharedPreference() {
        setSharedPreferenceString("RECENT_DEVICE_ID", "");
        setSharedPreferenceString("RECENT_DEVICE_FRIENDLY_NAME", "");
    }

    /**
     * The first call creates a random UUID and saves it under USER_ID; later calls return the
     * saved value, so the ID stays the same until the app's data is cleared.
     */
    public String getUserId_2() {
        String uniqueUserId = getSharedPreferenceString("USER_ID", "");
        if (TextUtils.isEmpty(uniqueUserId)) {
            uniqueUserId = UUID.randomUUID().toString();
            setSharedPreferenceString("USER_ID", uniqueUserId);
        }
        return uniqueUserId;
    }
}
