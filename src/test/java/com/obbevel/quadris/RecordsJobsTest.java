package com.obbevel.quadris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreListAdapter;
import com.obbevel.common.ui.Cell;
import com.obbevel.quadris.figure.Figure;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The records jobs, played through the launched game: game over, save and restore, the in-game
 * menu, settings, and the player's own and global scores. Uses the stand-in score server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RecordsJobsTest.RealTabHost.class, RecordsJobsTest.RealTabSpec.class})
public class RecordsJobsTest {

    /**
     * Robolectric's own TabHost and TabSpec shadows look for the tab widget in the activity, not in the
     * dialog that holds it; these let the real TabHost run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void gameOverCountsTheGameSendsTheBestAndStartsTheNext() throws Exception {
        // Full cells only on a checkerboard: no four-cell figure fits anywhere.
        Quadris q = launch(state(9000, 3, new int[] {0, 1, 2}, (r, c) -> (r + c) % 2 == 1));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog over = dialogs.get(dialogs.size() - 2), name = dialogs.get(dialogs.size() - 1);
        assertTrue(text(over).contains("Score: 9000\nRows: 3\nBest score: 9000\nNew best score!"));
        assertEquals(2, q.saves.getGamesNum());
        assertEquals(1, q.saves.getSavedTOTALGames());
        assertEquals(9000, q.saves.getSavedTOTALScore());
        assertEquals(9000, q.saves.getSavedScore());

        views(name.getWindow().getDecorView(), EditText.class).get(0).setText("Ann");
        click(name, "OK");
        waitFor(() -> q.saves.getSavedPosition() != 0);
        assertEquals("Ann", q.saves.getSavedNameForScore());
        assertEquals(1, q.saves.getSavedPosition());

        click(over, "New game");
        GameLauncher.idle(500);
        assertEquals(0, q.rowsDropped);
        assertTrue(cell(q, 0, 1).isFullElem());
    }

    @Test
    public void exitStoresTheGameAndTheNextLaunchRestoresIt() throws Exception {
        Quadris q = launch(playable());
        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_exit).performClick();
        GameLauncher.idle(100);
        assertTrue(q.isFinishing());
        JSONObject saved = new JSONObject(saves().getStringParam("SaveState", null));
        assertEquals(50, saved.getInt("score"));
        assertTrue(saved.getBoolean("8x0") && !saved.getBoolean("4x0"));

        q = GameLauncher.launch();
        assertEquals(2, q.rowsDropped);
        assertEquals(3, Figure.figureIndex(q.currentFigure));
        assertEquals(4, Figure.figureIndex(q.nextFigure));
        assertEquals(5, Figure.figureIndex(q.holdFigure));
        assertFalse(cell(q, 8, 0).isFullElem());
        assertTrue(cell(q, 4, 0).isFullElem());

        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_play).performClick();
        GameLauncher.idle(500);
        assertNull(saves().getStringParam("SaveState", null));
        assertTrue(cell(q, 8, 0).isFullElem());
    }

    @Test
    public void menuOpensByBackMenuKeyAndButtonAndItsLinksSendIntents() throws Exception {
        Quadris q = launch(null);
        // Another app that views web pages and takes shared text.
        ShadowPackageManager pm = shadowOf(q.getPackageManager());
        ComponentName other = new ComponentName("other.app", "other.app.Main");
        pm.addActivityIfNotPresent(other);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        view.addDataScheme("https");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        for (IntentFilter filter : new IntentFilter[] {view, send}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(other, filter);
        }

        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_privacy).performClick();
        assertEquals("http://studio.example/?page_id=583", shadowOf(q).getNextStartedActivity().getDataString());
        openMenu(q, KeyEvent.KEYCODE_MENU).findViewById(R.id.menu_tos).performClick();
        assertEquals("http://studio.example/?page_id=991", shadowOf(q).getNextStartedActivity().getDataString());
        openMenu(q, 0).findViewById(R.id.menu_share).performClick();
        Intent shared = shadowOf(q).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("I scored in Quadris: 0 points! (com.obbevel.quadris)", shared.getStringExtra(Intent.EXTRA_TEXT));
        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.obbevel.quadris", shadowOf(q).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsAreSavedAndObeyedAfterRestart() throws Exception {
        // A saved game: the hint timer starts when it is restored.
        Quadris q = launch(playable());
        GameLauncher.idle(10000);
        assertNotNull(q.bestPoint);
        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        checkBox(settings, "Hints").performClick();
        checkBox(settings, "Daily notifications").performClick();
        WorkManager work = WorkManager.getInstance(q);
        waitFor(() -> state(work) == WorkInfo.State.CANCELLED);

        q = launch(playable());
        GameLauncher.idle(10000);
        assertNull(q.bestPoint);
        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_settings).performClick();
        settings = ShadowDialog.getLatestDialog();
        assertFalse(checkBox(settings, "Hints").isChecked());
        assertFalse(checkBox(settings, "Daily notifications").isChecked());
        assertTrue(checkBox(settings, "Sound").isChecked());
    }

    @Test
    public void highScoresAndGlobalScoresShowThePlayersRecords() throws Exception {
        SavesHandler saves = saves();
        saves.setSavedScore(300);
        saves.setSavedPosition(4);
        saves.setSavedTOTALScore(900);
        saves.setSavedTOTALGames(5);
        Quadris q = launch(null);
        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_record).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("Best score: 300\nPlace: 4\nTotal score: 900\nGames played: 5"));

        String id = saves.getDeviceId();
        submit("classic", "bob", "Bob", 500);
        submit("classic", id, "Me", 300);
        submit("total", id, "Me", 900);
        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_global).performClick();
        GameLauncher.idle(100);
        List<ListView> lists = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, lists.size());
        String[] scores = {"300", "900"};
        for (int i = 0; i < 2; i++) {
            ScoreListAdapter adapter = (ScoreListAdapter) lists.get(i).getAdapter();
            waitFor(() -> adapter.getPositionOfUser() != 0);
            String[] row = (String[]) adapter.getItem(adapter.getPositionOfUser());
            assertEquals("Me " + scores[i], row[1] + " " + row[2]);
        }

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        openMenu(q, KeyEvent.KEYCODE_BACK).findViewById(R.id.menu_global).performClick();
        GameLauncher.idle(100);
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("No connection|"));
    }

    // ---- helpers ----

    static SavesHandler saves() {
        return new SavesHandler(RuntimeEnvironment.getApplication(), "quadris");
    }

    /** Launches the game for a player past the tutorial, with the given saved game or none. */
    static Quadris launch(String saveState) {
        saves().setGamesNum(1);
        saves().setStringParam("SaveState", saveState);
        return GameLauncher.launch();
    }

    static String state(int score, int rows, int[] figures, BiPredicate<Integer, Integer> empty) throws Exception {
        JSONObject json = new JSONObject().put("loadgame", true).put("tutorialStep", 0).put("score", score).put("rows", rows)
                .put("currentFigure", figures[0]).put("nextFigure", figures[1]).put("holdFigure", figures[2]);
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 8; c++) {
                json.put(r + "x" + c, empty.test(r, c));
            }
        }
        return json.toString();
    }

    /** Column 0 of rows 5 to 8 taken; figures 3, 4 and 5 current, next and held. */
    static String playable() throws Exception {
        return state(50, 2, new int[] {3, 4, 5}, (r, c) -> c == 0 && r > 4);
    }

    /** Opens the in-game menu with a key, or with the menu button when key is 0. */
    static Dialog openMenu(Quadris q, int key) {
        if (key == 0) {
            q.menu.performClick();
        } else {
            assertTrue(q.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing() && menu.findViewById(R.id.menu_play) != null);
        return menu;
    }

    static Cell cell(Quadris q, int row, int col) {
        return (Cell) q.gridView.getAdapter().getItem(row * 8 + col);
    }

    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static CheckBox checkBox(Dialog dialog, String text) {
        for (CheckBox box : views(dialog.getWindow().getDecorView(), CheckBox.class)) {
            if (box.getText().toString().equals(text)) {
                return box;
            }
        }
        throw new AssertionError(text);
    }

    public static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
            text.append(view.getText()).append('|');
        }
        return text.toString();
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Lets background replies arrive and the main looper deliver them. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            GameLauncher.idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static WorkInfo.State state(WorkManager work) {
        try {
            return work.getWorkInfosForUniqueWork("quadris_notification").get().get(0).getState();
        } catch (Exception e) {
            return null;
        }
    }

    static void submit(String tab, String id, String name, int score) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + StandInServer.PORT + "/scores/submit?game=quadris&tab=" + tab
                + "&id=" + id + "&name=" + name + "&score=" + score).openStream()) {
            in.read();
        }
    }
}
