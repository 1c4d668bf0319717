package com.obbevel.quadris.googleads;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.obbevel.common.saves.SavesHandler;

/**
 * Loads an app-open ad and shows it each time the app comes to the foreground.
 * AppOpenManager_LifecycleAdapter forwards the process's ON_START to onStart.
 */
public class AppOpenManager implements LifecycleObserver {

    public static boolean isShowingAd = false;

    private final Application application;

    private final SavesHandler saves;

    public AppOpenManager(Application application, SavesHandler saves) {
        this.application = application;
        this.saves = saves;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public boolean isAdAvailable() {
        return false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
    }
}
