/*
 * Robolectric tests that launch the game on a fixed 360x640 dp screen and check three things: the
 * banner in adLayout, the full-screen ad shown when a new game is started from the menu, and the
 * "no ads" purchase, which must take away the banner, that ad and the menu's no-ads label. A last
 * test stores the ad-removed flag before launch and checks that no ad source is active at all. The
 * menu is reached through the back key, and time is moved on with GameLauncher.idle.
 */
package com.obbevel.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.quadris.GameLauncher;
import com.obbevel.quadris.Quadris;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The banner, the full-screen ad of a new game and the "no ads" purchase, and the rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdHandlerTest {

    /**
     * Runs once before every test of the class, so StandInServer is already up when each test
     * launches the game.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Sends a back-key press to the activity and returns the newest dialog, which the tests take
     * to be the menu that the key opened.
     */
    static Dialog openMenu(Quadris q) {
        q.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ShadowDialog.getLatestDialog();
    }

    static ViewGroup adLayout(Quadris q) {
        return q.findViewById(R.id.adLayout);
    }

    /**
     * Six seconds of idle gives the banner time to load. Starting a game from the menu then puts
     * the interstitial on screen within 100 ms while the banner stays in place, and after five
     * more seconds the interstitial is closed and interstitialAd is set again.
     */
    @Test
    public void bannerAndFullScreenAdOfNewGameFromMenu() {
        Quadris q = GameLauncher.launch();
        GameLauncher.idle(6000);
        assertTrue(adLayout(q).getChildAt(0) instanceof AdView);

        openMenu(q).findViewById(R.id.menu_play).performClick();
        GameLauncher.idle(100);
        assertTrue(q.adHandler.interstitialShowing);
        assertTrue(adLayout(q).getChildAt(0) instanceof AdView);
        GameLauncher.idle(5000);
        assertFalse(q.adHandler.interstitialShowing);
        assertNotNull(q.adHandler.interstitialAd);
    }

    @Test
    public void noAdsUnpaidChangesNothingPaidStopsAds() {
        Quadris q = GameLauncher.launch();
        GameLauncher.idle(6000);
        // Without a paid answer the purchase flow leaves the ad-removed flag false and the single
        // banner in place.
        openMenu(q).findViewById(R.id.menu_about_noads).performClick();
        GameLauncher.idle(100);
        assertFalse(q.saves.isAdRemoved());
        assertEquals(1, adLayout(q).getChildCount());

        // The next purchase is answered as paid, so the same click now sets the flag, empties
        // adLayout and relabels the menu button to menu_about.
        BillingClient.answerNextPurchasePaid();
        openMenu(q).findViewById(R.id.menu_about_noads).performClick();
        GameLauncher.idle(100);
        assertTrue(q.saves.isAdRemoved());
        assertEquals(0, adLayout(q).getChildCount());
        Dialog menu = openMenu(q);
        assertEquals(q.getString(R.string.menu_about), ((Button) menu.findViewById(R.id.menu_about_noads)).getText().toString());

        // Once ads are removed, starting a game shows no interstitial and brings back no banner.
        menu.findViewById(R.id.menu_play).performClick();
        GameLauncher.idle(100);
        assertFalse(q.adHandler.interstitialShowing);
        assertEquals(0, adLayout(q).getChildCount());
    }

    @Test
    public void noAdsAtAllOnceRemoved() throws Exception {
        // The flag is written to the same "quadris" preferences the game reads, before launch, so
        // the game starts already without ads.
        new SavesHandler(RuntimeEnvironment.getApplication(), "quadris").setAdRemoved(true);
        Quadris q = GameLauncher.launch();
        // The sleep gives background threads real time to run, and idle then drains whatever they
        // posted to the main looper.
        Thread.sleep(500);
        GameLauncher.idle(1000);
        assertEquals(0, adLayout(q).getChildCount());
        // Every ad source must report itself off: zero banner height, no rewarded or interstitial
        // ad ready, no banner list, and neither a menu banner nor the maker's offer ads.
        assertEquals(0, q.adHandler.getBannerHeight(q, q.displayMetrics));
        assertFalse(q.isRewardedAdIsLoaded());
        assertFalse(q.isAdMobInterReady());
        assertNull(q.adHandler.getBanners());
        assertFalse(q.hasMenuBanner() || q.adHandler.isObbevelOfferAdsNeedToShow());
    }
}
