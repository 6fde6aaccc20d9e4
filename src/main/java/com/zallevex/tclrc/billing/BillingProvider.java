package com.zallevex.tclrc.billing;

/**
 * What a screen that sells premium gives to its parts: the billing manager and whether premium is
 * bought.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    boolean isPremiumPurchased();
}
