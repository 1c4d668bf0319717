// Plain stand-in for Google Play Billing's PurchasesUpdatedListener: the answer of a purchase and
// the product ids bought (null when none).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<String> products);
}
