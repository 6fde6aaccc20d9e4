package com.google.firebase.remoteconfig;

/**
 * STAND-IN for Firebase Remote Config's settings. Developer mode only shapes how often a server
 * lets the app fetch, and there is no server here, so the settings hold nothing.
 */
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
