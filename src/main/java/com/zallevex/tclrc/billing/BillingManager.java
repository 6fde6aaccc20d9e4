/*
 * Wraps one Play Billing client for the screen that creates it. The constructor starts the
 * connection, and an OK setup runs two queries, both reported to the single
 * BillingUpdatesListener: owned in-app purchases, answered synchronously, and the premium
 * product's details, answered asynchronously. The last OK purchase list is cached, so
 * consumePremiumAsync can find the premium purchase's token. A successful consume queries
 * purchases again, which refreshes the cache and the listener. The response-code field holds the
 * latest setup or disconnect outcome for callers to poll, and destroy ends the connection.
 */
package com.zallevex.tclrc.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zallevex.tclrc.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's side of Play Billing. It connects the billing client; once the client is set up it
 * tells its listener the purchases owned and the premium product's details. The client answers
 * asynchronously, so the listener hears nothing before the creating screen's onCreate is over.
 */
public class BillingManager {
    /**
     * Value of billingClientResponseCode until the client's first setup or disconnect callback
     * replaces it.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Receives the two query results; each method is called only after an OK response, so a failed
     * query tells the listener nothing.
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onSkuDetailsUpdated(List<SkuDetails> skuDetails);
    }

    private final BillingClient billingClient;
    private final BillingUpdatesListener listener;
    /**
     * Written from the client's callbacks and read through getBillingClientResponseCode: the setup
     * code (OK or an error), or SERVICE_DISCONNECTED after a drop.
     */
    private int billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Starts empty, so consumePremiumAsync called before the first OK query loops over nothing;
     * each OK query replaces the list rather than merging into it.
     */
    private List<Purchase> purchases = new ArrayList<Purchase>();

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        // Assigned before startConnection, so the setup callback always finds the listener set.
        this.listener = listener;
        // The activity is used only as the Context for the client builder.
        billingClient = BillingClient.newBuilder(activity).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Recorded before the OK check, so a failed setup's code is also visible through
                // getBillingClientResponseCode.
                billingClientResponseCode = responseCode;
                if (responseCode == BillingResponse.OK) {
                    // queryPurchases is synchronous, so onPurchasesUpdated has already run before
                    // the SKU details request is even sent.
                    queryPurchases();
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the code changes; the cached purchases stay as they were.
                billingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;
            }
        });
    }

    /**
     * Callers compare this with BillingResponse.OK; BILLING_MANAGER_NOT_INITIALIZED means no setup
     * callback has arrived yet.
     */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    /**
     * Reads the client's INAPP purchases in one synchronous call. Only on OK does it replace the
     * cache and notify the listener; otherwise the old list stays.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingResponse.OK) {
            purchases = result.getPurchasesList();
            listener.onPurchasesUpdated(purchases);
        }
    }

    private void querySkuDetails() {
        // Asks for exactly one SKU, Constants.PREMIUM_SKU, as an in-app product.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(Constants.PREMIUM_SKU))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // On any other code the listener is not called, so it never hears the product's
                // details.
                if (responseCode == BillingResponse.OK) {
                    listener.onSkuDetailsUpdated(skuDetailsList);
                }
            }
        });
    }

    /**
     * Consumes the premium purchase, so that it can be bought again; the purchases are queried
     * again once it is consumed.
     */
    public void consumePremiumAsync() {
        // Relies on an earlier OK purchase query for its list. Each purchase with the premium SKU
        // is consumed by its own token, and each OK consume starts its own re-query.
        for (Purchase purchase : purchases) {
            if (Constants.PREMIUM_SKU.equals(purchase.getSku())) {
                billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        if (responseCode == BillingResponse.OK) {
                            queryPurchases();
                        }
                    }
                });
            }
        }
    }

    /**
     * Ends the connection that the constructor started.
     */
    public void destroy() {
        billingClient.endConnection();
    }
}
