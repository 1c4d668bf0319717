package com.obbevel.quadris.googleads;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;

/**
 * Loads an app-open ad and shows it each time the app comes to the foreground.
 * AppOpenManager_LifecycleAdapter forwards the process's ON_START to onStart.
 * No app-open ads once the player has removed ads.
 */
public class AppOpenManager implements LifecycleObserver {

    static final String AD_UNIT_ID = "YOUR_ADMOB_APP_OPEN_ID";

    public static boolean isShowingAd = false;

    private final Application application;

    private final SavesHandler saves;

    private AppOpenAd appOpenAd = null;

    public AppOpenManager(Application application, SavesHandler saves) {
        this.application = application;
        this.saves = saves;
        // A new manager (a new process) starts with no ad on screen.
        isShowingAd = false;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        fetchAd();
    }

    private void fetchAd() {
        if (isAdAvailable() || saves.isAdRemoved()) {
            return;
        }
        AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    /**
     * The ad stays available while it is shown and is dropped once dismissed.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Shows the ad over the running game when one is loaded; otherwise loads one for the next
     * time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        if (isShowingAd || saves.isAdRemoved()) {
            return;
        }
        if (!isAdAvailable()) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }
        });
        appOpenAd.show((Activity) DataProvider.getInstance().getCommonHandler().getContext());
    }
}
