package com.obbevel.quadris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.Game;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellEmpty;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.quadris.figure.Figure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.util.Vector;
import java.util.function.IntPredicate;

/**
 * The jobs of the game, played with touches on the grid and the header. The screen is drawn
 * frame by frame as on a device, so the view animations (row fade, flips) run their course.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuadrisPlayTest {

    @Before
    public void drawFrames() {
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopFrames() {
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void tutorialTakesOnlyTargetsThenShowsTheControls() {
        Quadris q = GameLauncher.launch();
        assertEquals(View.INVISIBLE, q.llHold1.getVisibility());
        tap(q, 0, 0);
        assertTrue(q.figures.isEmpty());
        for (int step = 0; step < 3; step++) {
            assertNotNull(q.hand.getParent());
            assertTrue(hasText(q.findViewById(R.id.main), q.getString(R.string.drawit).toUpperCase()));
            for (Point p : Quadris.tutorialCells.get(step)) {
                tap(q, p.getRow(), p.getCol());
            }
            assertSame(Quadris.tutorialFigures.get(step + 1), q.currentFigure);
        }
        play(1000);
        assertEquals(View.VISIBLE, q.llHold1.getVisibility());
        assertEquals(View.VISIBLE, q.menu.getVisibility());
        assertEquals(View.VISIBLE, ((View) q.nextElemView.getParent()).getVisibility());
        assertEquals("22", score(q).getText().toString());
        assertTrue(dialogShows(q.getString(R.string.tutor_done_title)));
    }

    @Test
    public void tappedCellsOfTheFigureAreTaken() {
        Quadris q = start();
        Figure figure = q.currentFigure, next = q.nextFigure;
        Point first = figure.getPoints().get(0);
        tap(q, 2 + first.getRow(), 2 + first.getCol());
        tap(q, 8, 7);
        assertEquals(1, q.figures.size());
        tap(q, 8, 7);
        assertTrue(q.figures.isEmpty());
        take(q, figure, 2, 2);
        for (Point p : figure.getPoints()) {
            assertTrue(cell(q, 2 + p.getRow(), 2 + p.getCol()) instanceof CellEmpty);
        }
        assertEquals("4", score(q).getText().toString());
        assertSame(next, q.currentFigure);
    }

    @Test
    public void draggedFigureShowsItsFitAndIsDroppedOnFullFit() {
        Quadris q = start();
        Figure figure = q.currentFigure;
        float[] at = drag(q, q.newElemView, n -> n == 4);
        Vector<Point> fit = new Vector<>(q.figures);
        for (Point p : fit) {
            assertEquals(rgb(q, figure.getColorImage()), rgb(cell(q, p.getRow(), p.getCol()).getImage()));
        }
        touch(q.newElemView, MotionEvent.ACTION_UP, at[0], at[1]);
        for (Point p : fit) {
            assertTrue(cell(q, p.getRow(), p.getCol()) instanceof CellEmpty);
        }
        figure = q.currentFigure;
        at = drag(q, q.newElemView, n -> n > 0 && n < 4);
        for (Point p : q.figures) {
            assertEquals(rgb(q, R.drawable.bad), rgb(cell(q, p.getRow(), p.getCol()).getImage()));
        }
        touch(q.newElemView, MotionEvent.ACTION_UP, at[0], at[1]);
        assertEquals(4, empties(q));
        assertSame(figure, q.currentFigure);
    }

    @Test
    public void holdParksSwapsAndDropsTheHeldFigure() {
        Quadris q = start();
        Figure first = q.currentFigure, second = q.nextFigure, third = q.nextFigure2;
        touchUp(q.newElemView);
        assertSame(first, q.holdFigure);
        assertSame(second, q.currentFigure);
        assertSame(third, q.nextFigure);
        touchUp(q.blockedElem);
        assertSame(second, q.holdFigure);
        assertSame(first, q.currentFigure);
        float[] at = drag(q, q.blockedElem, n -> n == 4);
        touch(q.blockedElem, MotionEvent.ACTION_UP, at[0], at[1]);
        assertEquals(4, empties(q));
        assertNull(q.holdFigure);
        assertEquals(0, q.blockedElem.getChildCount());
        assertSame(first, q.currentFigure);
    }

    @Test
    public void nextFigureSlotFlipsToRowsAndBack() {
        Quadris q = start();
        ViewFlipper flipper = (ViewFlipper) q.nextElemView.getParent();
        CellElem shown = (CellElem) q.nextElemView.getChildAt(0);
        assertEquals(rgb(q, q.nextFigure.getColorImage()), rgb(shown.getImage()));
        touchUp(q.nextElemView);
        View rows = flipper.getCurrentView();
        assertEquals(q.getString(R.string.rows_no, "0"), ((TextView) rows).getText().toString());
        // Robolectric's ViewFlipper switches views without their animation; Android runs it.
        rows.startAnimation(flipper.getInAnimation());
        play(2500);
        assertSame(q.nextElemView, flipper.getCurrentView());
    }

    @Test
    public void clearedRowsScoreMoveDownAndNewRowsComeIn() {
        Quadris q = start();
        Board b = game(q).getBoard();
        int[] points = {10, 30, 70, 180};
        int score = 0;
        for (int rows = 1; rows <= 4; rows++) {
            Figure f = q.currentFigure;
            int height = 0;
            for (Point p : f.getPoints()) {
                height = Math.max(height, p.getRow() + 1);
            }
            // On a full board the figure sits at the bottom; its lowest rows, and rows above it if
            // needed, keep no other full cell, so the move leaves exactly `rows` rows without one.
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 8; c++) {
                    boolean figureCell = f.getPoints().contains(new Point(r - 9 + height, c));
                    b.insert(r, c, r > 8 - rows && !figureCell ? new CellEmpty(q, game(q), r, c) : new CellElem(q, game(q), r, c, Type.BALL_0));
                }
            }
            q.notifyBoardAdater();
            Cell top = b.get(0, 0);
            take(q, f, 9 - height, 0);
            play(100);
            assertTrue(hasText(q.getWindow().getDecorView(), "+" + points[rows - 1]));
            play(1000);
            score += 4 + points[rows - 1];
            assertEquals(score + "", score(q).getText().toString());
            assertSame(top, b.get(rows, 0));
            for (int i = 0; i < rows * 8; i++) {
                assertTrue(cell(q, i / 8, i % 8).isFullElem());
            }
        }
        ViewFlipper flipper = (ViewFlipper) q.nextElemView.getParent();
        assertEquals(q.getString(R.string.rows_no, "10"), ((TextView) flipper.getChildAt(1)).getText().toString());
    }

    @Test
    public void hintShakesBestPlaceAfterNineSecondsUntilASelection() {
        Quadris q = start();
        long moved = SystemClock.uptimeMillis();
        take(q, q.currentFigure, 0, 0);
        play(moved + 8500 - SystemClock.uptimeMillis());
        assertNull(q.bestPoint);
        play(1000);
        Point best = q.bestPoint;
        Figure f = q.currentFigure;
        for (Point p : f.getPoints()) {
            assertEquals(rgb(q, f.getColorImage()), rgb(cell(q, best.getRow() + p.getRow(), best.getCol() + p.getCol()).getImage()));
        }
        tap(q, best.getRow() > 4 ? 0 : 8, 7);
        assertNull(q.bestPoint);
        for (Point p : f.getPoints()) {
            assertEquals(rgb(q, R.drawable.ball_0), rgb(cell(q, best.getRow() + p.getRow(), best.getCol() + p.getCol()).getImage()));
        }
    }

    @Test
    public void holdPulsesWhenOnlyItFitsAndGameEndsWhenNothingFits() {
        Quadris q = start();
        if (q.nextFigure == q.nextFigure2) {
            take(q, q.currentFigure, 0, 0);
            play(100);
        }
        Figure current = q.currentFigure, next = q.nextFigure, after = q.nextFigure2;
        // One lone full cell per row keeps every row; the current figure's cells and those of the
        // figure after the next one are the only other full cells.
        Board b = game(q).getBoard();
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 8; c++) {
                b.insert(r, c, c == r % 2 * 2 ? new CellElem(q, game(q), r, c, Type.BALL_0) : new CellEmpty(q, game(q), r, c));
            }
        }
        for (Point p : current.getPoints()) {
            b.insert(p.getRow(), 4 + p.getCol(), new CellElem(q, game(q), 0, 0, Type.BALL_0));
        }
        for (Point p : after.getPoints()) {
            b.insert(5 + p.getRow(), 4 + p.getCol(), new CellElem(q, game(q), 0, 0, Type.BALL_0));
        }
        q.notifyBoardAdater();
        take(q, current, 0, 4);
        play(50);
        assertNotNull(q.llHold1.getAnimation());
        touchUp(q.newElemView);
        assertSame(next, q.holdFigure);
        take(q, after, 5, 4);
        play(500);
        assertTrue(dialogShows(q.getString(R.string.game_over_moves)));
    }

    // ---- the player's hands and eyes ----

    static Quadris start() {
        new SavesHandler(RuntimeEnvironment.getApplication(), "quadris").setGamesNum(1);
        return GameLauncher.launch();
    }

    /**
     * Lets the game run for ms, a frame's worth of time at a time.
     */
    static void play(long ms) {
        for (long t = 0; t < ms; t += 20) {
            GameLauncher.idle(Math.min(20, ms - t));
        }
    }

    static Game game(Quadris q) {
        try {
            java.lang.reflect.Field f = Quadris.class.getDeclaredField("game");
            f.setAccessible(true);
            return (Game) f.get(q);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Cell cell(Quadris q, int row, int col) {
        return (Cell) q.adapter.getItem(row * 8 + col);
    }

    static int empties(Quadris q) {
        int n = 0;
        for (int i = 0; i < 72; i++) {
            n += q.adapter.getItem(i) instanceof CellEmpty ? 1 : 0;
        }
        return n;
    }

    static TextView score(Quadris q) {
        ViewGroup header = (ViewGroup) q.llHold1.getParent();
        return (TextView) ((ViewGroup) header.getChildAt(2)).getChildAt(0);
    }

    /**
     * A touch on the screen at (x, y) of the view, which need not lie inside it.
     */
    static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
        ((android.app.Activity) v.getContext()).dispatchTouchEvent(e);
        e.recycle();
    }

    static void touchUp(View v) {
        touchUpAt(v, 20, 20);
    }

    /**
     * A tap on the middle of the cell as drawn on the grid.
     */
    static void tap(Quadris q, int row, int col) {
        View c = q.gridView.getChildAt(row * 8 + col);
        touchUpAt(q.gridView, c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f);
    }

    static void touchUpAt(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        play(100);
    }

    static void take(Quadris q, Figure f, int row, int col) {
        for (Point p : f.getPoints()) {
            tap(q, row + p.getRow(), col + p.getCol());
        }
    }

    /**
     * Picks up the figure in the slot and moves it over the board a cell at a time until the
     * preview covers a number of cells that pleases; answers where the finger is.
     */
    static float[] drag(Quadris q, View slot, IntPredicate wanted) {
        touch(slot, MotionEvent.ACTION_DOWN, 20, 20);
        int step = q.gridView.getWidth() / 8;
        for (int y = 0; y < q.displayMetrics.heightPixels; y += step) {
            for (int x = -q.displayMetrics.widthPixels; x < q.displayMetrics.widthPixels; x += step) {
                touch(slot, MotionEvent.ACTION_MOVE, x, y);
                if (wanted.test(q.figures.size())) {
                    return new float[]{x, y};
                }
            }
        }
        throw new AssertionError("no such place on the board");
    }

    static int rgb(Quadris q, int drawable) {
        return rgb(q.getResources().getDrawable(drawable));
    }

    static int rgb(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text);
    }

    static boolean hasText(View view, String text) {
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
