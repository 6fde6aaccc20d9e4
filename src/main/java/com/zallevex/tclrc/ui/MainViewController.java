package com.zallevex.tclrc.ui;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zallevex.tclrc.Constants;
import com.zallevex.tclrc.billing.BillingManager;

import java.util.List;

/**
 * Keeps NavigationActivity's premium state from the billing answers. Whether premium is bought is
 * kept in the preferences, so that a new start knows the last answer before the store answers
 * again; each answer replaces it and calls the activity's prepareAds().
 */
public class MainViewController {
    private static final String PREMIUM_PURCHASED = "PREMIUM_PURCHASED";

    private final NavigationActivity activity;
    private String premiumPrice;

    private final BillingManager.BillingUpdatesListener updateListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            boolean premium = false;
            for (Purchase purchase : purchases) {
                premium |= Constants.PREMIUM_SKU.equals(purchase.getSku());
            }
            activity.getApp().setSharedPreferenceBoolean(PREMIUM_PURCHASED, premium);
            activity.prepareAds();
        }

        @Override
        public void onSkuDetailsUpdated(List<SkuDetails> skuDetails) {
            for (SkuDetails details : skuDetails) {
                if (Constants.PREMIUM_SKU.equals(details.getSku())) {
                    premiumPrice = details.getPrice();
                }
            }
        }
    };

    public MainViewController(NavigationActivity activity) {
        this.activity = activity;
    }

    public BillingManager.BillingUpdatesListener getUpdateListener() {
        return updateListener;
    }

    public boolean isPremiumPurchased() {
        return activity.getApp().getSharedPreferenceBoolean(PREMIUM_PURCHASED, false);
    }

    /** The premium product's price as the store shows it, or null until the store has told it. */
    public String getPremiumPrice() {
        return premiumPrice;
    }
}
