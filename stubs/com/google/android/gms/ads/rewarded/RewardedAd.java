// Plain stand-in for the Mobile Ads SDK's RewardedAd: loads at once (answer on the main looper);
// when shown it reports shown, and after 5 s of play the reward and then dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> callback.onAdShowedFullScreenContent());
        handler.postDelayed(() -> {
            rewardListener.onUserEarnedReward(new RewardItem() {
            });
            callback.onAdDismissedFullScreenContent();
        }, 5000);
    }
}
