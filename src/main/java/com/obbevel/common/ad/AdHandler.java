package com.obbevel.common.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.ad.service.AdService;
import com.obbevel.common.ad.service.RewardedAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;

/**
 * Banner, full-screen and rewarded ads, and the cross-promotion its configuration describes.
 * None of them once the player has removed ads; in an instant app only the cross-promotion.
 */
public class AdHandler
{
	Activity activity;
	String adUnitId;
	String interstitialAdId;
	boolean isInstant;
	AdService adService = new AdService(this::loadVideo);
	RewardedAdListener rewardedAdListener;
	AdView adView;
	InterstitialAd interstitialAd;
	boolean interstitialShowing = false;
	RewardedAd rewardedAd;
	JSONObject config;
	Vector<LinearLayout> banners;
	boolean menuAdShowed = false;

	/**
	 * The configuration is read from configUrl's path on the app's server (R.string.server_url),
	 * in the background; the service keys are not used.
	 */
	public AdHandler(Activity activity, String adUnitId, String nativeId, String configUrl, String serviceKey1,
			long serviceTimeout, String serviceKey2, String serviceKey3, boolean isInstant)
	{
		this.activity = activity;
		this.adUnitId = adUnitId;
		this.isInstant = isInstant;
		if(!isAdRemoved())
			loadConfig(mapUrl(configUrl, activity.getString(R.string.server_url)), (int) serviceTimeout);
	}

	/**
	 * The URL's path on the server: scheme, host and port are the server's.
	 */
	static String mapUrl(String url, String serverUrl)
	{
		try
		{
			return new URL(new URL(serverUrl), new URL(url).getPath()).toString();
		}
		catch(Exception e)
		{
			return null;
		}
	}

	void loadConfig(final String url, final int timeout)
	{
		new Thread(() -> {
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				try(InputStream in = connection.getInputStream())
				{
					final JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					new Handler(Looper.getMainLooper()).post(() -> setConfig(json));
				}
			}
			catch(Exception e)
			{
				// Without a configuration there is no cross-promotion.
			}
		}).start();
	}

	/**
	 * Each promoted game of the configuration becomes a banner: a bar of its colour with its name.
	 */
	void setConfig(JSONObject json)
	{
		config = json;
		banners = new Vector<>();
		JSONArray list = json.optJSONArray("banners");
		for(int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject item = list.optJSONObject(i);
			LinearLayout banner = new LinearLayout(activity);
			banner.setGravity(Gravity.CENTER);
			banner.setBackgroundColor(Color.parseColor(item.optString("color", "#2E6FBA")));
			TextView name = new TextView(activity);
			name.setText(item.optString("name"));
			name.setTextColor(Color.WHITE);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDisplayMetrics().widthPixels / 15f);
			banner.addView(name);
			banners.add(banner);
		}
	}

	boolean isAdRemoved()
	{
		ObbevelActivity game = (ObbevelActivity) activity;
		return game.NO_AD_NO_LINKS || (game.saves != null && game.saves.isAdRemoved());
	}

	boolean canShowAds()
	{
		return !isInstant && !isAdRemoved();
	}

	public void fillAdLayout(RelativeLayout layout)
	{
		if(!canShowAds())
			return;
		if(adView == null)
		{
			adView = new AdView(activity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(adUnitId);
			adView.loadAd(new AdRequest.Builder().build());
		}
		if(adView.getParent() != null)
			((ViewGroup) adView.getParent()).removeView(adView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, params);
	}

	public int getBannerHeight(Activity activity, DisplayMetrics metrics)
	{
		return adView == null || !canShowAds() ? 0 : AdSize.BANNER.getHeightInPixels(activity);
	}

	/**
	 * After a purchase of "no ads": the banner goes and loaded ads are dropped.
	 */
	public void removeAds()
	{
		if(adView != null && adView.getParent() != null)
			((ViewGroup) adView.getParent()).removeView(adView);
		adView = null;
		interstitialAd = null;
		rewardedAd = null;
	}

	public void reloadAd()
	{
		loadInterstitial();
		loadVideo();
	}

	public void setInterstitialAdId(String interstitialAdId)
	{
		this.interstitialAdId = interstitialAdId;
	}

	void loadInterstitial()
	{
		if(!canShowAds() || interstitialAd != null)
			return;
		InterstitialAd.load(activity, interstitialAdId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdLoaded(InterstitialAd ad)
			{
				interstitialAd = canShowAds() ? ad : null;
			}
		});
	}

	/**
	 * Whether an interstitial is loaded; when not, one is requested.
	 */
	public boolean isAdMobInterReady()
	{
		if(interstitialAd == null)
			loadInterstitial();
		return interstitialAd != null;
	}

	/**
	 * Shows the loaded interstitial, if any; the next one is loaded once it is dismissed.
	 */
	public void showAdNow()
	{
		if(!canShowAds() || interstitialAd == null || interstitialShowing)
			return;
		InterstitialAd ad = interstitialAd;
		interstitialAd = null;
		ad.setFullScreenContentCallback(new FullScreenContentCallback()
		{
			@Override
			public void onAdShowedFullScreenContent()
			{
				interstitialShowing = true;
			}

			@Override
			public void onAdDismissedFullScreenContent()
			{
				interstitialShowing = false;
				loadInterstitial();
			}
		});
		ad.show(activity);
	}

	public void setRewardedAdListener(RewardedAdListener rewardedAdListener)
	{
		this.rewardedAdListener = rewardedAdListener;
	}

	public AdService getAdService()
	{
		return adService;
	}

	/**
	 * A rewarded video is requested only while the ad service allows it.
	 */
	void loadVideo()
	{
		if(!canShowAds() || !adService.isVideoRequestAllowed() || rewardedAd != null)
			return;
		RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback()
		{
			@Override
			public void onAdLoaded(RewardedAd ad)
			{
				rewardedAd = canShowAds() && adService.isVideoRequestAllowed() ? ad : null;
			}
		});
	}

	public boolean isRewardedAdIsLoaded()
	{
		return canShowAds() && rewardedAd != null;
	}

	/**
	 * The listener hears videoOpened, then videoRewarded when the reward is earned, and
	 * videoClosed after it, so a reward is handed out before the close is handled.
	 */
	public void showRewardedAd()
	{
		if(!isRewardedAdIsLoaded())
		{
			if(rewardedAdListener != null)
				rewardedAdListener.videoFailed();
			return;
		}
		RewardedAd ad = rewardedAd;
		rewardedAd = null;
		ad.setFullScreenContentCallback(new FullScreenContentCallback()
		{
			@Override
			public void onAdShowedFullScreenContent()
			{
				if(rewardedAdListener != null)
					rewardedAdListener.videoOpened();
			}

			@Override
			public void onAdDismissedFullScreenContent()
			{
				if(rewardedAdListener != null)
					rewardedAdListener.videoClosed();
				loadVideo();
			}
		});
		ad.show(activity, rewardItem -> {
			if(rewardedAdListener != null)
				rewardedAdListener.videoRewarded();
		});
	}

	// ---- cross-promotion ----

	/**
	 * The promoted games' banners, or null when there are none. Handing them out to a dialog
	 * counts as showing the menu ad.
	 */
	public Vector<LinearLayout> getBanners()
	{
		if(isAdRemoved() || banners == null || banners.isEmpty())
			return null;
		menuAdShowed = true;
		return banners;
	}

	public boolean hasMenuBanner()
	{
		return config != null && config.optBoolean("menuBanner") && !banners.isEmpty() && !isAdRemoved();
	}

	public boolean getObbevelMenuAdShowed()
	{
		return menuAdShowed;
	}

	public boolean isObbevelOfferAdsNeedToShow()
	{
		return config != null && config.optBoolean("offerAds") && !banners.isEmpty() && !isAdRemoved();
	}

	/**
	 * A dialog of the promoted games' banners under a title; a tap closes it. Null when there
	 * are no banners.
	 */
	public Dialog showObbevelOfferAds()
	{
		Vector<LinearLayout> list = getBanners();
		if(list == null)
			return null;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(activity);
		title.setText(R.string.ads_more_games);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 12f);
		content.addView(title);
		for(LinearLayout banner : list)
		{
			if(banner.getParent() != null)
				((ViewGroup) banner.getParent()).removeView(banner);
			content.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width * 8.8 / 36 * 1.15f)));
		}
		content.setOnClickListener(v -> dialog.cancel());
		dialog.setContentView(content);
		dialog.show();
		return dialog;
	}
}
