package com.android.billingclient.api;

/**
 * The tests' side of the billing stand-in: the store account's purchases, which only tests change.
 */
public final class PlayStore {
    private PlayStore() {
    }

    public static void buy(String sku) {
        synchronized (BillingClient.owned) {
            BillingClient.owned.add(new Purchase(sku, "token-" + sku));
        }
    }

    public static void clear() {
        synchronized (BillingClient.owned) {
            BillingClient.owned.clear();
        }
    }
}
