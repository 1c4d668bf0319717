/*
 * Runs the base application setup, then, only when the app is not running as an instant app,
 * starts the Mobile Ads SDK and builds the shared app-open ad manager backed by a save handler.
 */
package com.obbevel.quadris;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.instantapps.InstantApps;
import com.obbevel.common.BaseGameApplication;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.quadris.googleads.AppOpenManager;

public class GameApplication extends BaseGameApplication {

    /**
     * Stays null in an instant-app run, because onCreate assigns it only in the non-instant
     * branch.
     */
    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!isInstant()) {
            // The completion listener is empty, so nothing waits for ads setup before the manager
            // below is created.
            MobileAds.initialize(
                    this,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });
            SavesHandler savesHandler = new SavesHandler(this, "quadris");
            appOpenManager = new AppOpenManager(this, savesHandler);
        }
    }

    public boolean isInstant() {
        // Asks the Instant Apps package-manager compat layer whether this process runs as an
        // instant app.
        return InstantApps.getPackageManagerCompat(this).isInstantApp();
    }
}
