package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * STAND-IN for Firebase Remote Config. There is no server here, so the stand-in's server holds no
 * values: fetch() succeeds with none and keeps its time as the last successful fetch (in the app's
 * preferences, so it outlasts a restart); activateFetched() makes the fetched values current, so
 * every value stays the default, read from the app's defaults XML (entries of key and value). The
 * application context is the one the app handed to FirebaseAnalytics.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private Map<String, Object> defaults = new HashMap<String, Object>();
    private boolean fetched;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context context = FirebaseAnalytics.applicationContext();
        if (context == null) {
            throw new IllegalStateException("FirebaseAnalytics.getInstance(Context) is called first");
        }
        if (instance == null || instance.context != context) {
            instance = new FirebaseRemoteConfig(context);
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(int resourceId) {
        Map<String, Object> values = new HashMap<String, Object>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults XML", e);
        } finally {
            parser.close();
        }
        setDefaults(values);
    }

    /** Replaces all defaults. */
    public void setDefaults(Map<String, Object> values) {
        defaults = new HashMap<String, Object>(values);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(defaults.get(key)));
    }

    public long getLong(String key) {
        Object value = defaults.get(key);
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public FirebaseRemoteConfigInfo getInfo() {
        final long fetchTime = preferences().getLong("fetch_time", -1);
        return new FirebaseRemoteConfigInfo() {
            @Override
            public long getFetchTimeMillis() {
                return fetchTime;
            }
        };
    }

    /** Fetches the server's values, none here. */
    public Task<Void> fetch() {
        fetched = true;
        preferences().edit().putLong("fetch_time", System.currentTimeMillis()).apply();
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values (none) the current ones, so every value stays the default;
     * false when no fetch is waiting.
     */
    public boolean activateFetched() {
        boolean waiting = fetched;
        fetched = false;
        return waiting;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("remote_config_stand_in", Context.MODE_PRIVATE);
    }
}
