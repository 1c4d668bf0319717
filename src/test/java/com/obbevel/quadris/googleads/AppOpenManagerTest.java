package com.obbevel.quadris.googleads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.obbevel.quadris.GameApplication;
import com.obbevel.quadris.GameLauncher;
import com.obbevel.quadris.Quadris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppOpenManagerTest {

    /**
     * The process lifecycle lives on between tests in one JVM, so the app coming to the
     * foreground is played through a lifecycle of the test's own, which reaches the manager
     * the same way: through its generated adapter.
     */
    @Test
    public void appOpenAdShownWhenAppComesToForeground() {
        Quadris quadris = GameLauncher.launch();
        GameLauncher.idle(6000);
        AppOpenManager manager = GameApplication.appOpenManager;
        assertTrue(manager.isAdAvailable());
        assertFalse(AppOpenManager.isShowingAd);

        LifecycleRegistry process = LifecycleRegistry.createUnsafe(ProcessLifecycleOwner.get());
        process.addObserver(manager);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        GameLauncher.idle(100);
        assertTrue(AppOpenManager.isShowingAd);
        assertTrue(manager.isAdAvailable());
        GameLauncher.idle(5000);
        assertFalse(AppOpenManager.isShowingAd);
        assertTrue(manager.isAdAvailable());

        // Once ads are removed, coming back to the foreground shows none.
        quadris.saves.setAdRemoved(true);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        GameLauncher.idle(100);
        assertFalse(AppOpenManager.isShowingAd);
    }
}
