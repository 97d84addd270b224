package com.android.vending.billing;

/**
 * Tests only: makes the store stand-in answer paid for an item, or unpaid again.
 */
public class StorePaid {

    public static void set(String sku, boolean paid) {
        if (paid) {
            InAppBillingService.ownedItems.add(sku);
        } else {
            InAppBillingService.ownedItems.remove(sku);
        }
    }
}
