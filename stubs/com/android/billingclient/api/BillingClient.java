package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Play Billing client (no store here). It answers as for an unpaid user: setup
 * OK, no products, and only the purchases in {@link #owned}, which no call of this class adds, so
 * only a test's own code in this package can. Answers that the real client gives asynchronously
 * are posted to the main thread.
 */
public class BillingClient {
    /** The purchases of the store's account; package-private, for tests in this package. */
    static final List<Purchase> owned = new ArrayList<Purchase>();

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean ended;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    ready = true;
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            }
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        synchronized (owned) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>(owned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean consumed = false;
                synchronized (owned) {
                    for (Purchase purchase : new ArrayList<Purchase>(owned)) {
                        if (purchase.getPurchaseToken().equals(purchaseToken)) {
                            consumed = owned.remove(purchase);
                        }
                    }
                }
                listener.onConsumeResponse(consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }
}
