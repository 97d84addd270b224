/* Stand-in for the app store's billing service, which is not here: it answers unpaid. */
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Answers through callbacks posted on the main thread, as a bound service would, so the caller
 * hears each answer only after the call has returned.
 */
public class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The store's answer: whether the item is owned, and the store's response code. */
    public interface Callback {
        void onResult(boolean owned, int responseCode);
    }

    /** The items paid for. Nothing here adds to it, as nobody can pay here. */
    static final Set<String> ownedItems = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Asks whether the item is owned. */
    public void queryOwned(String sku, Callback callback) {
        answer(callback, ownedItems.contains(sku), RESULT_ITEM_NOT_OWNED);
    }

    /** Runs the purchase flow; with no payment made here, it ends unpaid. */
    public void purchase(String sku, String developerPayload, Callback callback) {
        answer(callback, ownedItems.contains(sku), RESULT_USER_CANCELED);
    }

    private void answer(final Callback callback, final boolean owned, final int unpaidCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(owned, owned ? RESULT_OK : unpaidCode);
            }
        });
    }
}
