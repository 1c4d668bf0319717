package com.obbevel.quadris;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Plays the host's part for tests and the start command: launches Quadris as Android would,
 * answers the Google sign-in screen as a user with no Google account would (cancel), and runs
 * the main looper until the board is up.
 */
public final class GameLauncher {

    private GameLauncher() {
    }

    public static Quadris launch() {
        return launch(Robolectric.buildActivity(Quadris.class));
    }

    public static Quadris launch(ActivityController<Quadris> controller) {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.obbevel.quadris.androidx-startup");
        Quadris quadris = controller.setup().get();
        for (int i = 0; i < 50 && quadris.gridView == null; i++) {
            idle(100);
            answerSignIn(quadris, Activity.RESULT_CANCELED);
        }
        idle(100);
        return quadris;
    }

    /**
     * Answers a pending sign-in screen (request 10012); a cancel hands back no data.
     */
    public static void answerSignIn(Activity activity, int resultCode) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null && started.requestCode == 10012) {
            shadow.receiveResult(started.intent, resultCode, resultCode == Activity.RESULT_OK ? started.intent : null);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Whether a shown dialog holds the text.
     */
    public static boolean dialogShows(String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && hasText(d.getWindow().getDecorView(), text));
    }

    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
