package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for Firebase Analytics (no server here): each event is logged and kept, in order, in
 * {@link #events}. One instance per application; it also keeps the application context that the
 * app hands to it, which the Remote Config stand-in reads.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> events = new CopyOnWriteArrayList<String>();
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    /** The application context of the last getInstance call, or null before any. */
    public static synchronized Context applicationContext() {
        return instance == null ? null : instance.context;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "event " + name + (params == null ? "" : " " + params));
        events.add(name);
    }
}
