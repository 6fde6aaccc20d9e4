package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the Play Billing client's product-details query. The stand-in store has no
 * products, whichever are asked for, so the query keeps nothing.
 */
public class SkuDetailsParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
