/*
 * Static helpers that each log one analytics event under a fixed name. Every public method hands
 * its name to the one private send method, so all events go through the same logEvent call.
 * Callers pass in their own FirebaseAnalytics instance, and the class keeps no state.
 */
package com.zallevex.tclrc.tools;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * One method per analytics event that the app sends; each logs one named event.
 */
public final class FirebaseEventsHelper {
    /**
     * Private constructor, since the class holds only static methods and is never instantiated.
     */
    private FirebaseEventsHelper() {
    }

    /**
     * The only place that calls logEvent. The null Bundle means no event carries parameters:
     * reports see only the name, so renaming a string here changes what they count.
     */
    private static void send(FirebaseAnalytics analytics, String event) {
        analytics.logEvent(event, null);
    }

    public static void sendPressRateButtonEvent(FirebaseAnalytics analytics) {
        send(analytics, "press_rate_button");
    }

    public static void sendPressLikeButtonEvent(FirebaseAnalytics analytics) {
        send(analytics, "press_like_button");
    }

    public static void sendPressSendFeedbackButtonEvent(FirebaseAnalytics analytics) {
        send(analytics, "press_send_feedback_button");
    }

    public static void sendStoreScreenEvent(FirebaseAnalytics analytics) {
        send(analytics, "store_screen");
    }

    public static void sendRateDisplayAlertEvent(FirebaseAnalytics analytics) {
        send(analytics, "rate_display_alert");
    }

    public static void sendRateAcceptToRateEvent(FirebaseAnalytics analytics) {
        send(analytics, "rate_accept_to_rate");
    }

    public static void sendRateDeclineToRateEvent(FirebaseAnalytics analytics) {
        send(analytics, "rate_decline_to_rate");
    }

    public static void sendRateDidRemindLaterEvent(FirebaseAnalytics analytics) {
        send(analytics, "rate_did_remind_later");
    }

    /**
     * The ads_ events are five separate names: show success, show failed, failed to load, click
     * and dismiss.
     */
    public static void sendAdsShowSuccessEvent(FirebaseAnalytics analytics) {
        send(analytics, "ads_show_success");
    }

    public static void sendAdsShowFailedEvent(FirebaseAnalytics analytics) {
        send(analytics, "ads_show_failed");
    }

    public static void sendAdsShowFailedToLoadEvent(FirebaseAnalytics analytics) {
        send(analytics, "ads_show_failed_to_load");
    }

    public static void sendAdsClickEvent(FirebaseAnalytics analytics) {
        send(analytics, "ads_click");
    }

    public static void sendAdsDismissEvent(FirebaseAnalytics analytics) {
        send(analytics, "ads_dismiss");
    }
}
