/*
 * Plays the launched game through touch events, then checks the board and figure rules under it.
 * The @Before and @After pair switch Robolectric to real view animations and draw traversals with
 * a paused choreographer, so layout, drawing and animation advance only as play or
 * GameLauncher.idle moves the main looper's clock. touch builds one event, tapAt adds the up and
 * 100 ms of frames, tap aims at a grid cell's centre, take taps each cell of a figure, and drag
 * sweeps a slot's figure over the board. The rules tests reach the private game field by
 * reflection.
 */
package com.obbevel.quadris;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.function.BiPredicate;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The game played by touch, then the rules it rests on. Frames are drawn as on a device.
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
        // Both view switches are static, so they are turned back off to keep later tests from
        // inheriting them.
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void tutorialTakesOnlyTargetsThenShowsTheControls() {
        Quadris q = GameLauncher.launch();
        assertEquals(View.INVISIBLE, q.holdRow.getVisibility());
        // A cell off the tutorial's targets is ignored: nothing gets selected.
        tap(q, 0, 0);
        assertTrue(q.figures.isEmpty());
        for (int step = 0; step < 3; step++) {
            assertNotNull(q.hand.getParent());
            assertTrue(GameLauncher.hasText(q.findViewById(R.id.main), q.getString(R.string.drawit).toUpperCase()));
            // Each step places that step's tutorial figure with its origin in row 3, at the column
            // of the step's first tutorial cell; the next line needs a fourth tutorial figure to
            // follow the third.
            take(q, Quadris.tutorialFigures.get(step), 3, Quadris.tutorialCells.get(step).get(0).getCol());
            assertSame(Quadris.tutorialFigures.get(step + 1), q.currentFigure);
        }
        // A second of frames lets the tutorial's end play out before the controls and the
        // completion dialog are checked.
        play(1000);
        for (View v : new View[]{q.holdRow, q.menu, (View) q.nextElemView.getParent()}) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        assertEquals("22", score(q));
        assertTrue(GameLauncher.dialogShows(q.getString(R.string.tutor_done_title)));
    }

    @Test
    public void tappedCellsOfTheFigureAreTaken() {
        Quadris q = start();
        Figure figure = q.currentFigure, next = q.nextFigure;
        Point first = figure.getPoints().get(0);
        // One cell of the current figure, placed with its origin at row 2, column 2, starts a
        // selection.
        tap(q, 2 + first.getRow(), 2 + first.getCol());
        // A cell that does not continue the figure leaves a single cell selected, and tapping that
        // same cell again clears the selection.
        tap(q, 8, 7);
        assertEquals(1, q.figures.size());
        tap(q, 8, 7);
        assertTrue(q.figures.isEmpty());
        take(q, figure, 2, 2);
        for (Point p : figure.getPoints()) {
            assertTrue(cell(q, 2 + p.getRow(), 2 + p.getCol()) instanceof CellEmpty);
        }
        // The four taken cells become CellEmpty, the score reads 4 and the next figure moves up to
        // current.
        assertEquals("4", score(q));
        assertSame(next, q.currentFigure);
    }

    @Test
    public void draggedFigureShowsItsFitAndIsDroppedOnFullFit() {
        Quadris q = start();
        Figure figure = q.currentFigure;
        // Drags from the figure slot until the preview covers four cells; q.figures then holds
        // those board positions, so they are checked with no offset.
        float[] at = drag(q, q.newElemView, n -> n == 4);
        Vector<Point> fit = new Vector<>(q.figures);
        assertShows(q, figure.getColorImage(), fit, 0, 0);
        touch(q.newElemView, ACTION_UP, at[0], at[1]);
        // Dropping on a full fit takes the figure: four of the 72 cells are now empty.
        assertEquals(4L, empties(q));
        figure = q.currentFigure;
        // A place where only one to three cells land on the board shows the bad drawable there,
        // and dropping it changes neither the board nor the current figure.
        at = drag(q, q.newElemView, n -> n > 0 && n < 4);
        assertShows(q, R.drawable.bad, q.figures, 0, 0);
        touch(q.newElemView, ACTION_UP, at[0], at[1]);
        assertEquals(4L, empties(q));
        assertSame(figure, q.currentFigure);
    }

    @Test
    public void holdParksSwapsAndDropsTheHeldFigure() {
        Quadris q = start();
        Figure first = q.currentFigure, second = q.nextFigure;
        // A tap on the figure slot parks the current figure in the hold slot and brings the next
        // one up; a tap on the hold slot (blockedElem) swaps the two back.
        tapAt(q.newElemView, 20, 20);
        assertSame(first, q.holdFigure);
        assertSame(second, q.currentFigure);
        tapAt(q.blockedElem, 20, 20);
        assertSame(second, q.holdFigure);
        assertSame(first, q.currentFigure);
        // Dragging from the hold slot places the held figure: the hold empties while the current
        // figure stays.
        float[] at = drag(q, q.blockedElem, n -> n == 4);
        touch(q.blockedElem, ACTION_UP, at[0], at[1]);
        assertEquals(4L, empties(q));
        assertNull(q.holdFigure);
        assertSame(first, q.currentFigure);
    }

    @Test
    public void nextFigureSlotFlipsToRowsAndBack() {
        Quadris q = start();
        ViewFlipper flipper = (ViewFlipper) q.nextElemView.getParent();
        // Images are compared by the RGB of their centre pixel, through rgb.
        assertEquals(rgb(q, q.nextFigure.getColorImage()), rgb(((CellElem) q.nextElemView.getChildAt(0)).getImage()));
        // Tapping the next slot flips it to the cleared-rows counter, at 0 in a fresh game.
        tapAt(q.nextElemView, 20, 20);
        View rows = flipper.getCurrentView();
        assertEquals(q.getString(R.string.rows_no, "0"), ((TextView) rows).getText().toString());
        // Drawn whole: the text breaks between its words and its lines fit the slot.
        Layout lines = ((TextView) rows).getLayout();
        assertEquals(q.getString(R.string.rows_no, "").length(), lines.getLineEnd(0));
        assertTrue(lines.getHeight() <= rows.getHeight() - rows.getPaddingTop() - rows.getPaddingBottom());
        // Robolectric's ViewFlipper switches views without their animation; Android runs it.
        rows.startAnimation(flipper.getInAnimation());
        // 2.5 s of frames run the animation, after which the flipper has turned back to the
        // figure.
        play(2500);
        assertSame(q.nextElemView, flipper.getCurrentView());
    }

    @Test
    public void clearedRowsScoreMoveDownAndNewRowsComeIn() throws Exception {
        Quadris q = start();
        // Bonus for clearing 1 to 4 rows at once. With 4 points per placed figure, the four rounds
        // total 16 + 10 + 30 + 70 + 180 = 306, and the counter reaches 1 + 2 + 3 + 4 = 10 rows.
        int[] points = {10, 30, 70, 180};
        int score = 0;
        for (int rows = 1; rows <= 4; rows++) {
            Figure f = q.currentFigure;
            // h is one past the figure's lowest point row, so an origin at row 9 - h puts its
            // bottom cells in row 8; for a vertical bar h = 4 and the origin is row 5.
            int n = rows, h = 1 + f.getPoints().stream().mapToInt(Point::getRow).max().getAsInt();
            // The figure at the bottom; `rows` rows at the bottom have no other full cell.
            fill(q, (r, c) -> r <= 8 - n || f.getPoints().contains(new Point(r - 9 + h, c)));
            // The top-left cell is kept to check that it has moved down by the number of cleared
            // rows.
            Cell top = cell(q, 0, 0);
            take(q, f, 9 - h, 0);
            // The bonus shows on screen as +points before the second of frames lets the rows go.
            assertTrue(GameLauncher.hasText(q.getWindow().getDecorView(), "+" + points[rows - 1]));
            play(1000);
            score += 4 + points[rows - 1];
            assertEquals(score + "", score(q));
            assertSame(top, cell(q, rows, 0));
            // The rows that come in at the top are full: the first rows * 8 adapter items.
            for (int i = 0; i < rows * 8; i++) {
                assertTrue(cell(q, i / 8, i % 8).isFullElem());
            }
        }
        View counter = ((ViewFlipper) q.nextElemView.getParent()).getChildAt(1);
        assertEquals(q.getString(R.string.rows_no, "10"), ((TextView) counter).getText().toString());
        // The record line, set during play, shrinks to fit its box.
        TextView best = (TextView) ((ViewGroup) ((ViewGroup) q.holdRow.getParent()).getChildAt(2)).getChildAt(1);
        assertEquals(q.getString(R.string.score_field_record, score), best.getText().toString());
        assertTrue(best.getPaint().measureText(best.getText().toString()) <= best.getWidth() - best.getTotalPaddingLeft() - best.getTotalPaddingRight());
    }

    @Test
    public void hintShakesBestPlaceAfterNineSecondsUntilASelection() {
        Quadris q = start();
        // moved is read before the four taps, which take 400 ms of frames, so the checks fall near
        // 8.1 s and 9.1 s after the last tap.
        long moved = SystemClock.uptimeMillis();
        take(q, q.currentFigure, 0, 0);
        play(moved + 8500 - SystemClock.uptimeMillis());
        assertNull(q.bestPoint);
        play(1000);
        Point best = q.bestPoint;
        Figure f = q.currentFigure;
        assertShows(q, f.getColorImage(), f.getPoints(), best.getRow(), best.getCol());
        // Column 7 of a row the hinted figure cannot reach: a figure is at most four rows tall, so
        // one hinted below row 4 leaves row 0 free, and one at row 4 or above stops by row 7,
        // leaving row 8.
        tap(q, best.getRow() > 4 ? 0 : 8, 7);
        assertNull(q.bestPoint);
    }

    @Test
    public void holdPulsesWhenOnlyItFitsAndGameEndsWhenNothingFits() throws Exception {
        Quadris q = start();
        // Equal next and after-next figures are moved along by placing one figure first.
        if (q.nextFigure == q.nextFigure2) {
            take(q, q.currentFigure, 0, 0);
        }
        Figure current = q.currentFigure, next = q.nextFigure, after = q.nextFigure2;
        // A lone full cell keeps each row; else only the current and the after-next figure fit.
        fill(q, (r, c) -> c == r % 2 * 2 || current.getPoints().contains(new Point(r, c - 4))
                || after.getPoints().contains(new Point(r - 5, c - 4)));
        // The lone full cells, in column 0 of even rows and column 2 of odd rows, never touch.
        // With the current figure taken from column 4 of row 0, the new current figure has no
        // place, and the hold row animates.
        take(q, current, 0, 4);
        assertNotNull(q.holdRow.getAnimation());
        tapAt(q.newElemView, 20, 20);
        assertSame(next, q.holdFigure);
        // With next parked, the after-next figure is current and fits at row 5; after it only lone
        // cells remain, so half a second later the game-over dialog is up.
        take(q, after, 5, 4);
        play(500);
        assertTrue(GameLauncher.dialogShows(q.getString(R.string.game_over_moves)));
    }

    @Test
    public void offBoardIsNullFrameIsNoCellAndRowsLeaveInAnyOrder() throws Exception {
        Quadris q = start();
        Board b = game(q).getBoard();
        assertNull(b.get(-1, 8));
        assertNull(b.get(9, 0));
        // The border scales with width: 720 px (360 dp at xhdpi) gives 10 px, so x = 9 lies in the
        // frame and maps to no column or row.
        int border = q.displayMetrics.widthPixels * 10 / 720;
        MotionEvent frame = MotionEvent.obtain(0, 0, 0, border - 1, q.gridView.getHeight() - border, 0);
        assertEquals(GridView.INVALID_POSITION, q.getGridColRamka(frame, q.gridView, b, border));
        assertEquals(GridView.INVALID_POSITION, q.getGridRowRamka(frame, q.gridView, b, border));
        Cell[] column = new Cell[9];
        for (int r = 0; r < 9; r++) {
            column[r] = b.get(r, 0);
        }
        // Rows 5 and 2 leave, given out of order; the cells above each drop down and two new full
        // rows fill the top.
        game(q).moveFillRows(new Vector<>(Arrays.asList(5, 2)));
        // from[r] is the old row now at row r, or -1 for a new row; row 4 holds old row 3 because
        // row 2 above it left.
        int[] from = {-1, -1, 0, 1, 3, 4, 6, 7, 8};
        for (int r = 0; r < 9; r++) {
            // Each moved cell has its own row number updated too.
            assertEquals(r, b.get(r, 0).getRow());
            assertTrue(from[r] < 0 ? b.get(r, 0).isFullElem() : b.get(r, 0) == column[from[r]]);
        }
    }

    @Test
    public void figuresAreTheNineteenOrientationsOfSevenColouredShapes() {
        Map<String, Type> types = new HashMap<>();
        // The 19 indices give four-cell figures with distinct shape keys, so no orientation
        // repeats.
        for (int i = 0; i < 19; i++) {
            Figure f = Figure.getFigureByIndex(i);
            assertEquals(4, f.getVolume());
            assertNull(types.put(key(f.getPoints()), f.getColorType()));
        }
        for (int i = 0; i < 19; i++) {
            Vector<Point> turned = new Vector<>();
            for (Point p : Figure.getFigureByIndex(i).getPoints()) {
                // (r, c) to (c, -r) is a quarter turn; key re-bases it, so the turned shape must
                // be among the 19 and share the colour type.
                turned.add(new Point(p.getCol(), -p.getRow()));
            }
            assertEquals(Figure.getFigureByIndex(i).getColorType(), types.get(key(turned)));
        }
        assertEquals(7, new HashSet<>(types.values()).size());
    }

    static Quadris start() {
        // One game on record takes the player past the tutorial.
        new SavesHandler(RuntimeEnvironment.getApplication(), "quadris").setGamesNum(1);
        return GameLauncher.launch();
    }

    /** Lets the game run for ms, a frame at a time. */
    static void play(long ms) {
        // Steps of at most 20 ms, one frame each; play(50) idles 20, 20 and 10 ms.
        for (long t = 0; t < ms; t += 20) {
            GameLauncher.idle(Math.min(20, ms - t));
        }
    }

    static Game game(Quadris q) throws Exception {
        // game is private to Quadris, so it is read by reflection.
        java.lang.reflect.Field f = Quadris.class.getDeclaredField("game");
        f.setAccessible(true);
        return (Game) f.get(q);
    }

    /** A board whose full cells are those the predicate takes. */
    static void fill(Quadris q, BiPredicate<Integer, Integer> full) throws Exception {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 8; c++) {
                // Every full cell made here uses Type.BALL_0; cells the predicate rejects become
                // CellEmpty.
                game(q).getBoard().insert(r, c, full.test(r, c) ? new CellElem(q, game(q), r, c, Type.BALL_0) : new CellEmpty(q, game(q), r, c));
            }
        }
        // The adapter is told of the new cells so the grid redraws them.
        q.notifyBoardAdater();
    }

    static Cell cell(Quadris q, int row, int col) {
        // Items run row by row, 8 per row: row 2, column 3 is item 19.
        return (Cell) q.adapter.getItem(row * 8 + col);
    }

    static long empties(Quadris q) {
        // With row 0, cell's index is i itself, covering all 72 items.
        return IntStream.range(0, 72).filter(i -> !cell(q, 0, i).isFullElem()).count();
    }

    static String score(Quadris q) {
        ViewGroup header = (ViewGroup) q.holdRow.getParent();
        return ((TextView) ((ViewGroup) header.getChildAt(2)).getChildAt(0)).getText().toString();
    }

    /** A touch on the screen at (x, y) of the view, inside it or not. */
    static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Coordinates are offset from the view's place in the window, so a touch can land outside
        // the view, and the activity routes it as it would a real touch.
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
        ((Activity) v.getContext()).dispatchTouchEvent(e);
        e.recycle();
    }

    static void tapAt(View v, float x, float y) {
        touch(v, ACTION_DOWN, x, y);
        touch(v, ACTION_UP, x, y);
        // 100 ms of frames after each tap let the game respond before the next one.
        play(100);
    }

    /** A tap on the middle of the cell as drawn on the grid. */
    static void tap(Quadris q, int row, int col) {
        // The grid's child at row * 8 + col is that cell's view, so the whole board has to be laid
        // out.
        View c = q.gridView.getChildAt(row * 8 + col);
        tapAt(q.gridView, c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f);
    }

    static void take(Quadris q, Figure f, int row, int col) {
        for (Point p : f.getPoints()) {
            tap(q, row + p.getRow(), col + p.getCol());
        }
    }

    /** Moves the slot's figure over the board until the preview covers a wanted number of cells. */
    static float[] drag(Quadris q, View slot, IntPredicate wanted) {
        touch(slot, ACTION_DOWN, 20, 20);
        // One step is one column's width, so each move shifts the preview by about a cell.
        int step = q.gridView.getWidth() / 8;
        for (int y = 0; y < q.displayMetrics.heightPixels; y += step) {
            // x runs a screen's width either side of the slot to reach the board wherever the slot
            // sits; the finger stays down for the caller's ACTION_UP.
            for (int x = -q.displayMetrics.widthPixels; x < q.displayMetrics.widthPixels; x += step) {
                touch(slot, ACTION_MOVE, x, y);
                if (wanted.test(q.figures.size())) {
                    return new float[]{x, y};
                }
            }
        }
        throw new AssertionError("no such place on the board");
    }

    static void assertShows(Quadris q, int drawable, Vector<Point> points, int row, int col) {
        for (Point p : points) {
            // Each point, offset by row and col, must show the drawable's centre colour.
            assertEquals(rgb(q, drawable), rgb(cell(q, row + p.getRow(), col + p.getCol()).getImage()));
        }
    }

    static int rgb(Quadris q, int drawable) {
        return rgb(q.getResources().getDrawable(drawable));
    }

    static int rgb(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // The mask drops the alpha byte, leaving the RGB.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    /** The points moved to start at row 0, column 0, in a fixed order. */
    static String key(Vector<Point> ps) {
        // Points (1,2), (1,3), (2,2), (2,3) give 0:0 0:1 1:0 1:1, whatever their order in the
        // vector.
        int r = ps.stream().mapToInt(Point::getRow).min().getAsInt(), c = ps.stream().mapToInt(Point::getCol).min().getAsInt();
        return ps.stream().map(p -> (p.getRow() - r) + ":" + (p.getCol() - c)).sorted().collect(Collectors.joining(" "));
    }
}
