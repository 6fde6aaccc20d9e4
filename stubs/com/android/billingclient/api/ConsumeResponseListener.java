package com.android.billingclient.api;

/**
 * STAND-IN for the Play Billing client's consume listener.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
