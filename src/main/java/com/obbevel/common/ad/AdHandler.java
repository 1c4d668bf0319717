package com.obbevel.common.ad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbevel.common.ad.service.AdService;
import com.obbevel.common.ad.service.RewardedAdListener;

import java.util.Vector;

/**
 * Banner, full-screen and rewarded ads, and the cross-promotion its configuration describes.
 */
public class AdHandler
{
	Activity activity;
	AdService adService = new AdService();
	RewardedAdListener rewardedAdListener;

	public AdHandler(Activity activity, String adUnitId, String nativeId, String configUrl, String serviceKey1,
			long serviceTimeout, String serviceKey2, String serviceKey3, boolean isInstant)
	{
		this.activity = activity;
	}

	public void fillAdLayout(RelativeLayout layout)
	{
	}

	public void reloadAd()
	{
	}

	public void setRewardedAdListener(RewardedAdListener rewardedAdListener)
	{
		this.rewardedAdListener = rewardedAdListener;
	}

	public AdService getAdService()
	{
		return adService;
	}

	public void setInterstitialAdId(String interstitialAdId)
	{
	}

	public boolean getObbevelMenuAdShowed()
	{
		return true;
	}

	public Vector<LinearLayout> getBanners()
	{
		return null;
	}

	public int getBannerHeight(Activity activity, DisplayMetrics metrics)
	{
		return 0;
	}

	public boolean isObbevelOfferAdsNeedToShow()
	{
		return false;
	}
}
