// Plain stand-in for the Mobile Ads SDK's RewardItem: the reward of a watched video.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
