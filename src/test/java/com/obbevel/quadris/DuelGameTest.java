/*
 * Robolectric test of a duel against the local server, end to end. The game starts a duel, a
 * second DuelService joins it as the rival, and the player makes one move by tapping the current
 * figure's cells. The board is then filled so nothing fits, the game submits and waits, the rival
 * submits a result, and the stored duel is replayed in watch mode. A second test stops the server
 * and checks the connection error and the no-internet dialog.
 */
package com.obbevel.quadris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obbevel.common.Game;
import com.obbevel.common.duel.DuelManager;
import com.obbevel.common.duel.DuelMove;
import com.obbevel.common.duel.GameMode;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.duel.service.ResponseInfo;
import com.obbevel.common.duel.service.ResponseResult;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.CellEmpty;
import com.obbevel.common.util.Point;
import com.obbevel.quadris.figure.Figure;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DuelGameTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** Runs the main looper until the background request has answered. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep, with idle(0) running the main-looper tasks already
        // due, which is about five seconds before the assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            GameLauncher.idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean isEmpty(Quadris q, int row, int col) {
        // The adapter holds the board row by row, so cell (row, col) sits at row * sizeX + col.
        return q.gridView.getAdapter().getItem(row * Quadris.sizeX + col) instanceof CellEmpty;
    }

    @Test
    public void duelIsPlayedSubmittedResolvedAndReplayed() throws Exception {
        Quadris q = GameLauncher.launch();
        q.saves.setGamesNum(1);
        // Once duelManager exists, the game must be in DUEL mode with the full MOVES_PER_DUEL
        // count left.
        q.duelService.startDuel();
        await(() -> q.duelManager != null);
        GameLauncher.idle(100);
        assertEquals(GameMode.DUEL, q.currentMode);
        assertEquals(DuelManager.MOVES_PER_DUEL, q.duelManager.getMovesLeft());

        // The rival joins the duel.
        Vector<ResponseInfo> rival = new Vector<>();
        // A separate device id and name, so the server treats it as a second player. Its replies
        // are collected into rival.
        DuelService rivalService = new DuelService(q, rival::add, "quadris", "rival-device", "Rival");
        rivalService.startDuel();
        await(() -> rival.size() == 1);
        // Both sides seeing the same duel id shows the rival was paired into this duel.
        assertEquals(q.duelManager.getDuelID(), rival.get(0).getDuelID());

        // One move: the current figure's cells tapped at the top-left corner.
        int figure = Figure.figureIndex(q.currentFigure);
        // Tapping the grid cells at the figure's own offsets places the figure with its corner at
        // (0,0), which is the place the move must record.
        for (Point p : q.currentFigure.getPoints()) {
            View cell = q.gridView.getChildAt(p.getRow() * Quadris.sizeX + p.getCol());
            q.gridView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                    cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
        }
        GameLauncher.idle(100);
        assertEquals(DuelManager.MOVES_PER_DUEL - 1, q.duelManager.getMovesLeft());
        assertEquals(figure, q.duelManager.getMoves().get(0).getFigure());
        assertEquals(new Point(0, 0), q.duelManager.getMoves().get(0).getPlace());

        // Nothing fits any more: a checkerboard of full cells, then the game checks again.
        Board board = (Board) field(q, "board");
        for (int r = 0; r < board.getRows(); r++) {
            // The column starts at (r + 1) % 2, so row 0 gets columns 1, 3, 5 and row 1 gets
            // columns 0, 2, 4, alternating down the board.
            for (int c = (r + 1) % 2; c < board.getCols(); c += 2) {
                board.insert(r, c, new CellEmpty(q, (Game) field(q, "game"), r, c));
            }
        }
        // The game checks for a fitting place again and finds none, so it submits its result. The
        // server answers "wait" because the rival has not finished.
        q.checkSolutions(false);
        await(() -> q.opponentResultLoading);    // the server answered wait
        assertTrue(q.duelManager.isOpponentToLoad());

        // The rival submits 8 points with two moves and four figures, and, having finished second,
        // receives win.
        rivalService.submitResult(rival.get(0).getDuelID(), 8, DuelMove.movesOf("2:0:0;0:2:5"), DuelMove.figuresOf("2,0,1,1"));
        await(() -> rival.size() == 2);
        assertEquals(ResponseResult.win, rival.get(1).getResult());
        // Five seconds of idle lets the game's polling fetch the rival's result, which must also
        // be stored so DuelManager.populate reads it back as ready.
        GameLauncher.idle(5000);
        await(() -> q.duelManager.isOpponentResultReady());
        assertEquals("Rival", q.duelManager.getDuel().getOppName());
        assertEquals(8, q.duelManager.getDuel().getOpponentFinalPoints());
        assertTrue(DuelManager.populate(q.saves).isOpponentResultReady());

        // Watch mode replays the rival's moves on the grid, and the closing dialog's message must
        // contain the rival's 8 points.
        q.start(GameMode.WATCH_OPPONENT_DUEL, false);
        GameLauncher.idle(6000);
        for (int c = 0; c < 4; c++) {
            assertTrue(isEmpty(q, 0, c));
        }
        for (int r = 2; r < 6; r++) {
            assertTrue(isEmpty(q, r, 5));
        }
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(end).getMessage().toString().contains("8"));
    }

    @Test
    public void serverDownGivesConnectionErrorAndNoInternetDialog() throws Exception {
        Quadris q = GameLauncher.launch();
        // The server is restarted in the finally block, so later tests find it running even if an
        // assertion here fails.
        StandInServer.stop();
        try {
            Vector<ResponseInfo> got = new Vector<>();
            new DuelService(q, got::add, "quadris", "x", "X").requestResult("1");
            await(() -> got.size() == 1);
            assertEquals(ResponseResult.ERROR_CONNECTION, got.get(0).getResult());

            // Starting a duel offline must show the no-internet dialog, leave no progress dialog
            // showing and create no duelManager.
            q.duelService.startDuel();
            await(() -> GameLauncher.dialogShows(q.getString(R.string.dialogs_no_internet_title)));
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            assertNull(q.duelManager);
        } finally {
            StandInServer.start();
        }
    }

    static Object field(Quadris q, String name) throws Exception {
        // getDeclaredField finds only fields declared in Quadris itself, not ones inherited from a
        // superclass.
        Field f = Quadris.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(q);
    }
}
