/*
 * Robolectric tests of how the Quadris activity handles Google sign-in and saved progress. Each
 * test seeds local saves through SavesHandler, a Firestore document in users_game_progress keyed
 * by Firebase uid, or both, then launches the activity through GameLauncher. It then asserts on
 * the saves, the activity's fields and that document. The sign-in helper cloudUser must run before
 * a document is keyed by a real uid, because it also initializes FirebaseApp.
 */
package com.obbevel.quadris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.quadris.util.Progress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own handle on the "quadris"
     * saves.
     */
    private final SavesHandler saves = new SavesHandler(app, "quadris");

    @Test
    public void withoutAccountCancelIsKeptAndLaterLaunchesDoNotAsk() {
        // A local score of 70 is set so the test can check that the cancelled sign-in leaves local
        // progress untouched.
        saves.setSavedScore(70);
        ActivityController<Quadris> first = Robolectric.buildActivity(Quadris.class);
        assertNotNull(GameLauncher.launch(first).gridView);
        // No device account is set, so sign-in cannot succeed; the test expects the cancel flag to
        // be stored.
        assertTrue(saves.getBooleanParam("SignInWasCancelled", false));
        assertEquals(70, saves.getSavedScore());
        first.pause().stop().destroy();
        // Source.CACHE reads only the local Firestore cache; zero documents means the launch wrote
        // no progress without a user.
        assertEquals(0, FirebaseFirestore.getInstance().collection("users_game_progress")
                .get(Source.CACHE).getResult().size());

        Quadris later = Robolectric.buildActivity(Quadris.class).setup().get();
        GameLauncher.idle(100);
        // A null result means the second launch started no activity for a result, so the player
        // was not asked to sign in again.
        assertNull(shadowOf(later).getNextStartedActivityForResult());
        assertTrue(later.gameAlreadyStarted);
    }

    @Test
    public void withAccountCloudProgressIsMergedAndWrittenOnStop() {
        String uid = cloudUser("player@example.com");
        // The cloud holds 400 total, 150 high score, 10 games and no-ads; locally there are 500,
        // 100 and 10. The test expects the larger value of each field, 150, 500 and 10, and no-ads
        // true from the cloud.
        document(uid).set(new Progress(400, 150, 10, true));
        saves.setSavedTOTALScore(500);
        saves.setSavedScore(100);
        saves.setSavedTOTALGames(10);
        ActivityController<Quadris> controller = Robolectric.buildActivity(Quadris.class);
        Quadris quadris = GameLauncher.launch(controller);
        assertNotNull(quadris.gridView);
        assertEquals(uid, quadris.uID);
        assertEquals(150, saves.getSavedScore());
        assertEquals(500, saves.getSavedTOTALScore());
        assertEquals(10, saves.getGamesNum());
        assertTrue(saves.isAdRemoved());

        saves.setSavedScore(160);
        // Stopping is expected to write the merged progress, with the raised 160, back to the
        // user's document.
        controller.pause().stop();
        Progress stored = document(uid).get().getResult().toObject(Progress.class);
        assertEquals(160, stored.getHighScore());
        assertEquals(500, stored.getTotalScore());
        assertEquals(10, stored.getSavedTotalGames());
        assertTrue(stored.getNoAds());
    }

    @Test
    public void signedInAccountWithoutTheScopesStillLoadsProgressAndStarts() {
        String uid = cloudUser("player@example.com");
        document(uid).set(new Progress(400, 150, 10, false));
        String code = GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .silentSignIn().getResult().getServerAuthCode();
        FirebaseAuth.getInstance().signInWithCredential(PlayGamesAuthProvider.getCredential(code));
        // Firebase stays signed in under this uid while the scopes are dropped, so the launch must
        // still find the uid without them.
        GoogleSignIn.revokeScopesForTest(app);
        Quadris quadris = GameLauncher.launch();
        assertNotNull(quadris.gridView);
        assertEquals(uid, quadris.uID);
        assertEquals(150, saves.getSavedScore());
    }

    @Test
    public void menuSignsOutAndBackIn() {
        GoogleSignIn.setAccountForTest(app, "player@example.com");
        Quadris quadris = GameLauncher.launch();
        String uid = quadris.uID;
        saves.setSavedScore(90);
        // The back key is expected to open the menu dialog, which is then read as the latest
        // dialog.
        quadris.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog menu = ShadowDialog.getLatestDialog();
        View signIn = menu.findViewById(R.id.sign_in_button);
        View signOut = menu.findViewById(R.id.sign_out_button);
        assertEquals(View.GONE, signIn.getVisibility());

        signOut.performClick();
        GameLauncher.idle(100);
        // The document under the old uid must hold 90, so signing out saves progress first.
        assertEquals(90, document(uid).get().getResult().toObject(Progress.class).getHighScore());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.GONE, signOut.getVisibility());

        signIn.performClick();
        // peek leaves the started intent queued, unlike getNext, so 10012 is checked before the
        // sign-in result is answered.
        assertEquals(10012, shadowOf(quadris).peekNextStartedActivityForResult().requestCode);
        GameLauncher.answerSignIn(quadris, Activity.RESULT_OK);
        GameLauncher.idle(100);
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app));
        // The default of true makes this pass only when the flag is stored and false, not when it
        // is absent.
        assertFalse(saves.getBooleanParam("SignInWasCancelled", true));
    }

    @Test
    public void signedOutPlayerTakesOnlyLargerCachedProgress() {
        // No cloudUser call here, so FirebaseApp must be initialized before the document is
        // written.
        FirebaseApp.initializeApp(app);
        // The cache holds 500 total, 200 high score, 8 games and no-ads false; locally there are
        // 900, 100, 12 and ads removed. Only the score of 200 is larger, so only it is taken, and
        // false does not clear the local ad removal.
        document("cached").set(new Progress(500, 200, 8, false));
        saves.setBooleanParam("SignInWasCancelled", true);
        saves.setSavedTOTALScore(900);
        saves.setSavedScore(100);
        saves.setSavedTOTALGames(12);
        saves.setGamesNum(12);
        saves.setAdRemoved(true);
        assertNotNull(GameLauncher.launch().gridView);
        assertEquals(200, saves.getSavedScore());
        assertEquals(900, saves.getSavedTOTALScore());
        assertEquals(12, saves.getSavedTOTALGames());
        assertEquals(12, saves.getGamesNum());
        assertTrue(saves.isAdRemoved());
    }

    /** Signs the account in once, as on another device, and back out; gives its Firebase uid. */
    private String cloudUser(String email) {
        GoogleSignIn.setAccountForTest(app, email);
        FirebaseApp.initializeApp(app);
        GoogleSignInClient client = GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        String code = client.silentSignIn().getResult().getServerAuthCode();
        // The code from silentSignIn is exchanged for a Firebase user, which gives the uid.
        FirebaseAuth.getInstance().signInWithCredential(PlayGamesAuthProvider.getCredential(code));
        // The uid is read before FirebaseAuth signs out, because getCurrentUser gives null after
        // that.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Signing both out leaves the device account in place, so the activity can sign it in
        // again on launch.
        client.signOut();
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    private static com.google.firebase.firestore.DocumentReference document(String uid) {
        return FirebaseFirestore.getInstance().collection("users_game_progress").document(uid);
    }
}
