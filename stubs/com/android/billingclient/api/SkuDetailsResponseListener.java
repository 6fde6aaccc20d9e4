package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the Play Billing client's product-details listener.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
