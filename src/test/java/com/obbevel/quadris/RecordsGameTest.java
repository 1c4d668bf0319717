/*
 * Checks records through the launched game, with a saved state written to SavesHandler before each
 * launch. Covered are game over and name entry, saving on exit and restoring, menu links, settings
 * that outlast a restart, and global scores. state builds that saved JSON, launch stores it with
 * one game on record, menuItem opens the menu by key or button and taps an item, and find and
 * views search the dialogs shown. Scores go to the server started in startServer; submit adds rows
 * to it, and waitFor gives its replies time to reach the main looper.
 */
package com.obbevel.quadris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreListAdapter;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.ui.Cell;
import com.obbevel.quadris.figure.Figure;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BiPredicate;

import standin.StandInServer;

/**
 * Records, played through the launched game: game over, save and restore, the in-game
 * menu, settings, and the player's own and global scores. Uses the stand-in score server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RecordsGameTest.RealTabHost.class, RecordsGameTest.RealTabSpec.class})
public class RecordsGameTest {

    /** Robolectric's TabHost shadows seek the tab widget in the activity, not the dialog: run the real ones. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Like RealTabHost, it shadows no method, so TabSpec's own code runs.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Started once for the class; name entry, submit and the global tabs all reach it.
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void gameOverCountsSendsTheBestStartsTheNextAndHighScoresShowIt() throws Exception {
        // Full cells only on a checkerboard: no four-cell figure fits anywhere.
        Quadris q = launch(state(9000, 3, new int[] {0, 1, 2}, (r, c) -> (r + c) % 2 == 1));
        // Game over opens two dialogs: the results, then the name entry shown last.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog over = dialogs.get(dialogs.size() - 2), name = dialogs.get(dialogs.size() - 1);
        // Results for the restored score and rows; with no earlier record, 9000 is also the best.
        assertEquals(1, find(over, "Score: 9000\nRows: 3\nBest score: 9000\nNew best score!").size());

        views(name.getWindow().getDecorView(), EditText.class).get(0).setText("Ann");
        find(name, "OK").get(0).performClick();
        // The position comes back from the server, so the test waits for it.
        waitFor(() -> q.saves.getSavedPosition() != 0);
        assertEquals("Ann", q.saves.getSavedNameForScore());
        assertEquals(1, q.saves.getSavedPosition());

        find(over, "New game").get(0).performClick();
        GameLauncher.idle(500);
        // A new game resets rows and board: (0, 1) was taken in the saved checkerboard and is full
        // again.
        assertEquals(0, q.rowsDropped);
        assertTrue(cell(q, 0, 1).isFullElem());
        q.endGame(); // given up at once: the best score stays
        Dialog again = ShadowDialog.getLatestDialog();
        // find matches any part of the text regardless of case, so no "New best" anywhere means no
        // new best was claimed.
        assertTrue(find(again, "New best").isEmpty() && find(again, "Score: 0\nRows: 0\nBest score: 9000").size() == 1);
        Dialog records = menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_record);
        assertEquals(1, find(records, "Best score: 9000\nPlace: 1\nTotal score: 9000\nGames played: 2").size());
        // launch set the games count to 1, and the two games here raised it to 3.
        assertEquals(3, q.saves.getGamesNum());

        // Home after a game over, and Android destroys the activity: the next launch counts no second game.
        ActivityController<Quadris> home = Robolectric.buildActivity(Quadris.class);
        // A second game over, worth 10, then Home and destruction.
        launch(state(10, 0, new int[] {0, 1, 2}, (r, c) -> (r + c) % 2 == 1), home);
        home.pause().saveInstanceState(new Bundle()).stop().destroy();
        Quadris next = GameLauncher.launch();
        // Totals of three games and 9000 + 0 + 10 = 9010 points show the destroyed game counted
        // once; the board is fresh, not the saved checkerboard.
        assertEquals(3, next.saves.getSavedTOTALGames());
        assertEquals(9010, next.saves.getSavedTOTALScore());
        assertTrue(cell(next, 0, 1).isFullElem());
    }

    @Test
    public void exitStoresTheGameAndTheNextLaunchRestoresIt() throws Exception {
        Quadris q = launch(playable());
        menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_exit);
        // Exit finishes the activity after writing the game to SaveState.
        assertTrue(q.isFinishing());
        JSONObject saved = new JSONObject(q.saves.getStringParam("SaveState", null));
        assertEquals(50, saved.getInt("score"));
        // In the saved JSON, true marks a taken cell: playable took column 0 from row 5 down, so
        // 8x0 is true and 4x0 false.
        assertTrue(saved.getBoolean("8x0") && !saved.getBoolean("4x0"));

        // GameLauncher.launch leaves SaveState in place, so this launch restores rows, the three
        // figures by index and the board.
        q = GameLauncher.launch();
        assertEquals(2, q.rowsDropped);
        assertEquals(3, Figure.figureIndex(q.currentFigure));
        assertEquals(4, Figure.figureIndex(q.nextFigure));
        assertEquals(5, Figure.figureIndex(q.holdFigure));
        assertFalse(cell(q, 8, 0).isFullElem());
        assertTrue(cell(q, 4, 0).isFullElem());

        menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_play);
        // Play starts a new game, which drops the saved state and refills the board.
        assertNull(q.saves.getStringParam("SaveState", null));
        assertTrue(cell(q, 8, 0).isFullElem());
    }

    @Test
    public void menuOpensByBackMenuKeyAndButtonAndItsLinksSendIntents() throws Exception {
        // null launches with no saved game.
        Quadris q = launch(null);
        // Another app that views web pages and takes shared text.
        ShadowPackageManager pm = shadowOf(q.getPackageManager());
        ComponentName other = new ComponentName("other.app", "other.app.Main");
        // The added app handles http and https views and plain-text sends, so the menu's intents
        // find a handler.
        pm.addActivityIfNotPresent(other);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        view.addDataScheme("https");
        for (IntentFilter filter : new IntentFilter[] {view, new IntentFilter(Intent.ACTION_SEND, "text/plain")}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(other, filter);
        }

        menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_privacy);
        assertEquals("http://studio.example/?page_id=583", shadowOf(q).getNextStartedActivity().getDataString());
        menuItem(q, KeyEvent.KEYCODE_MENU, R.id.menu_tos);
        assertEquals("http://studio.example/?page_id=991", shadowOf(q).getNextStartedActivity().getDataString());
        // Key 0 opens the menu by its on-screen button.
        menuItem(q, 0, R.id.menu_share);
        // Share starts a chooser whose EXTRA_INTENT carries a text with the current score and the
        // package name.
        Intent shared = shadowOf(q).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I scored in Quadris: 0 points! (com.obbevel.quadris)", shared.getStringExtra(Intent.EXTRA_TEXT));
        menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.obbevel.quadris", shadowOf(q).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsAreSavedAndObeyedAfterRestart() throws Exception {
        // Every media source reports 1000 ms and no preparation delay, so the music player can
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A saved game: the hint timer starts when it is restored.
        Quadris q = launch(playable());
        // Ten seconds exceed the hint's nine, so the restored game shows a hint.
        GameLauncher.idle(10000);
        assertNotNull(q.bestPoint);
        assertNull(music()); // off on the first run
        Dialog settings = menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_settings);
        find(settings, "Music").get(0).performClick();
        assertTrue(music().isPlaying());
        find(settings, "Hints").get(0).performClick();
        find(settings, "Daily notifications").get(0).performClick();
        WorkManager work = WorkManager.getInstance(q);
        // Turning notifications off cancels the unique work, whose state arrives off the main
        // thread, hence waitFor.
        waitFor(() -> work.getWorkInfosForUniqueWork("quadris_notification").get().get(0).getState() == WorkInfo.State.CANCELLED);

        // A fresh activity reads the saved settings: no hint after ten seconds, and music from
        // launch.
        ActivityController<Quadris> controller = Robolectric.buildActivity(Quadris.class);
        q = launch(playable(), controller);
        GameLauncher.idle(10000);
        assertNull(q.bestPoint);
        assertTrue(music().isPlaying());
        // Stopping releases the player, and restarting plays again.
        controller.pause().stop(); // Home
        assertNull(music());
        controller.restart().resume();
        assertTrue(music().isPlaying());
        settings = menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_settings);
        assertFalse(((CheckBox) find(settings, "Hints").get(0)).isChecked());
        assertFalse(((CheckBox) find(settings, "Daily notifications").get(0)).isChecked());
        find(settings, "Music").get(0).performClick();
        assertNull(music());
    }

    @Test
    public void globalScoresShowThePlayersRowsOrNoInternet() throws Exception {
        Quadris q = launch(null);
        // Another player's classic score goes in beside the player's own rows, which use the
        // game's device id.
        submit("classic", "bob", "Bob", 500);
        submit("classic", q.saves.getDeviceId(), "Me", 300);
        submit("total", q.saves.getDeviceId(), "Me", 900);
        Dialog global = menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_global);
        // Two lists, classic then total; each adapter's user position becomes nonzero once the
        // server has answered.
        List<ListView> lists = views(global.getWindow().getDecorView(), ListView.class);
        String[] mine = {"Me 300", "Me 900"};
        for (int i = 0; i < 2; i++) {
            ScoreListAdapter adapter = (ScoreListAdapter) lists.get(i).getAdapter();
            waitFor(() -> adapter.getPositionOfUser() != 0);
            String[] row = (String[]) adapter.getItem(adapter.getPositionOfUser());
            // Columns 1 and 2 of a row hold the name and the score.
            assertEquals(mine[i], row[1] + " " + row[2]);
        }

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network reported disconnected, the global dialog shows No connection
        // instead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(1, find(menuItem(q, KeyEvent.KEYCODE_BACK, R.id.menu_global), "No connection").size());
    }

    // ---- helpers ----

    /** Launches the game for a player past the tutorial, with the given saved game or none. */
    static Quadris launch(String saveState) {
        return launch(saveState, Robolectric.buildActivity(Quadris.class));
    }

    // One game on record skips the tutorial; the saved game, or null for none, is written before
    // launch so the launch finds it.
    static Quadris launch(String saveState, ActivityController<Quadris> controller) {
        SavesHandler saves = new SavesHandler(RuntimeEnvironment.getApplication(), "quadris");
        saves.setGamesNum(1);
        saves.setStringParam("SaveState", saveState);
        return GameLauncher.launch(controller);
    }

    static String state(int score, int rows, int[] figures, BiPredicate<Integer, Integer> empty) throws Exception {
        // figures[0], [1] and [2] are the current, next and held figures, by index.
        JSONObject json = new JSONObject().put("loadgame", true).put("tutorialStep", 0).put("score", score).put("rows", rows)
                .put("currentFigure", figures[0]).put("nextFigure", figures[1]).put("holdFigure", figures[2]);
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 8; c++) {
                // Keys are row x column, as in 8x0; the predicate's true marks a taken cell.
                json.put(r + "x" + c, empty.test(r, c));
            }
        }
        return json.toString();
    }

    /** Column 0 of rows 5 to 8 taken; figures 3, 4 and 5 current, next and held. */
    static String playable() throws Exception {
        // Taken cells (5,0) to (8,0), with score 50 and two rows cleared.
        return state(50, 2, new int[] {3, 4, 5}, (r, c) -> c == 0 && r > 4);
    }

    /** Opens the menu by a key, or by its button when key is 0, taps the item: the latest dialog. */
    static Dialog menuItem(Quadris q, int key, int item) {
        if (key == 0) {
            q.menu.performClick();
        } else {
            // onKeyDown must report the key as handled.
            assertTrue(q.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        Dialog menu = ShadowDialog.getLatestDialog();
        // The latest dialog must be the menu, recognised by its Play item.
        assertTrue(menu.isShowing() && menu.findViewById(R.id.menu_play) != null);
        menu.findViewById(item).performClick();
        // Half a second lets the item act before the latest dialog is returned.
        GameLauncher.idle(500);
        return ShadowDialog.getLatestDialog();
    }

    static Cell cell(Quadris q, int row, int col) {
        return (Cell) q.gridView.getAdapter().getItem(row * 8 + col);
    }

    /** The dialog's views whose text holds the given text. */
    static ArrayList<View> find(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any part of a view's text, regardless of case.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, each view listed before its children.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** Lets background replies arrive and the main looper deliver them. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of 50 ms real sleep, which lets server threads answer, and 10 ms of
        // main-looper time to deliver their replies: about five seconds before the final assert.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            GameLauncher.idle(10);
        }
        assertTrue(done.call());
    }

    /** MusicManager keeps its player to itself; null when no music plays. */
    static MediaPlayer music() throws Exception {
        Field player = MusicManager.class.getDeclaredField("player");
        player.setAccessible(true);
        // The field is read on the MusicManager singleton.
        return (MediaPlayer) player.get(MusicManager.getInstance());
    }

    static void submit(String tab, String id, String name, int score) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + StandInServer.PORT + "/scores/submit?game=quadris&tab=" + tab
                + "&id=" + id + "&name=" + name + "&score=" + score).openStream()) {
            // Reading one byte waits for the server's reply before the test goes on.
            in.read();
        }
    }
}
