/*
 * Static helpers shared by the services. runOnUI posts work to the Android main looper, and
 * runInBackground hands work to one cached thread pool. postSuccess and postError go through
 * runOnUI, so their listeners hear results on the main thread.
 */
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    public static final String T = "Connect SDK";

    /**
     * A cached pool makes a thread when no idle one is free and reuses idle ones, so a background
     * task is not queued behind a busy thread.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Made once when the class loads, so uniqueID() returns the same value until the process ends.
     */
    private static final String uniqueID = UUID.randomUUID().toString();

    private Util() {
    }

    public static void runOnUI(Runnable runnable) {
        // A new Handler is made on each call; the runnable runs later, never before this returns,
        // even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Hands the result to the listener on the main thread; a null listener is skipped.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void postSuccess(final ResponseListener listener, final Object object) {
        if (listener == null) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(object);
            }
        });
    }

    public static void postError(final ResponseListener<?> listener, final ServiceCommandError error) {
        if (listener == null) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * The id this app presents to TVs; the same for the whole process.
     */
    public static String uniqueID() {
        return uniqueID;
    }
}
