package com.appodeal.ads.utils;

/**
 * STAND-IN for the Appodeal ad network's permission callbacks.
 */
public class PermissionsHelper {
    public interface AppodealPermissionCallbacks {
        void writeExternalStorageResponse(int result);

        void accessCoarseLocationResponse(int result);
    }
}
