package com.google.firebase.remoteconfig;

/**
 * STAND-IN for Firebase Remote Config's fetch info: when the last successful fetch was made.
 */
public interface FirebaseRemoteConfigInfo {
    /** Milliseconds since the epoch of the last successful fetch, or -1 when there was none. */
    long getFetchTimeMillis();
}
