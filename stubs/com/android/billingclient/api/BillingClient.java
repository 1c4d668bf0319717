// Plain stand-in for the app store's billing (Google Play Billing's BillingClient), cut down to
// the one purchase the game makes. The store screen is not shown: the purchase answers on the
// main looper as a user who cancels would (USER_CANCELED, nothing bought). Only a test, by its
// own call to answerNextPurchasePaid, makes the next purchase answer paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

    public static final int OK = 0;

    public static final int USER_CANCELED = 1;

    private static boolean nextPaid = false;

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase (one) answers paid. */
    public static void answerNextPurchasePaid() {
        nextPaid = true;
    }

    public void launchBillingFlow(Activity activity, String productId) {
        final boolean paid = nextPaid;
        nextPaid = false;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(paid ? OK : USER_CANCELED,
                paid ? Collections.singletonList(productId) : null));
    }
}
