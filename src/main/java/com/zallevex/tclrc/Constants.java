package com.zallevex.tclrc;

public final class Constants {
    public static final String[] FEEDBACK_EMAILS = {"feedback@vendor.example"};

    /** The in-app product that makes the app premium (no ads, the rate popup). */
    public static final String PREMIUM_SKU = "premium";

    private Constants() {
    }
}
