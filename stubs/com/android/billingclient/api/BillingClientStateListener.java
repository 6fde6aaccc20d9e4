package com.android.billingclient.api;

/**
 * STAND-IN for the Play Billing client's setup listener.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
