package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * STAND-IN for Crashlytics: crash reports have nowhere to go here, so the kit reports nothing.
 */
public class Crashlytics extends Kit {
}
