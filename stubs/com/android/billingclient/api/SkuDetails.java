package com.android.billingclient.api;

/**
 * STAND-IN for the Play Billing client's product details; the stand-in store has no products, so
 * none is ever made.
 */
public abstract class SkuDetails {
    public abstract String getSku();

    public abstract String getPrice();
}
