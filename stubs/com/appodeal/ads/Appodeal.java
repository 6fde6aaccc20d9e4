package com.appodeal.ads;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.utils.PermissionsHelper;

/**
 * STAND-IN for the Appodeal ad network (not rebuilt here): initialize is logged, a permission
 * request answers with what the app has been granted, and show reports the interstitial as shown.
 */
public final class Appodeal {
    private static InterstitialCallbacks interstitialCallbacks;

    private Appodeal() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void requestAndroidMPermissions(Activity activity, PermissionsHelper.AppodealPermissionCallbacks callbacks) {
        callbacks.accessCoarseLocationResponse(activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        Log.d("Appodeal", "initialize key " + appKey + ", ad types " + adTypes + ", consent " + consent);
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        Log.d("Appodeal", "show ad types " + adTypes);
        if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
        }
        return true;
    }
}
