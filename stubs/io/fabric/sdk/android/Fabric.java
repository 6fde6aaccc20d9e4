package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for Fabric: there is nothing to report to here, so starting it only logs its kits.
 */
public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
