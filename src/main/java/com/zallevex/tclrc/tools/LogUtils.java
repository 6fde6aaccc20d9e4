/*
 * Sends debug messages to Android's log under the single tag TCLRC.
 */
package com.zallevex.tclrc.tools;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "TCLRC";

    private LogUtils() {
    }

    public static void LOGD(String message) {
        Log.d(TAG, message);
    }
}
