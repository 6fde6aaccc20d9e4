package com.appodeal.ads;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.utils.PermissionsHelper;

/**
 * STAND-IN for the Appodeal ad network (not rebuilt here), which caches interstitials by itself but
 * has nothing to display here: initialize is logged and reports an interstitial loaded to the
 * interstitial callbacks (callbacks set later hear of it too), a permission request answers with
 * what the app has been granted, and show reports the interstitial shown and then closed (nothing
 * stays on screen), after which the next one is reported loaded.
 */
public final class Appodeal {
    private static InterstitialCallbacks interstitialCallbacks;
    private static boolean interstitialLoaded;

    private Appodeal() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void requestAndroidMPermissions(Activity activity, PermissionsHelper.AppodealPermissionCallbacks callbacks) {
        callbacks.accessCoarseLocationResponse(activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        Log.d("Appodeal", "initialize key " + appKey + ", ad types " + adTypes + ", consent " + consent);
        interstitialLoaded = true;
        reportLoaded();
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
        reportLoaded();
    }

    private static void reportLoaded() {
        if (interstitialLoaded && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialLoaded(false);
        }
    }

    public static boolean show(Activity activity, int adTypes) {
        Log.d("Appodeal", "show ad types " + adTypes);
        if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        }
        reportLoaded();
        return true;
    }
}
