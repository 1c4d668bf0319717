/*
 * Robolectric tests of two ad features. One is the rewarded-video offer at game over, restored
 * from a hand-built saved game in which no figure fits: watching the video gives the next figure
 * and the game goes on, while closing the offer ends the game. The other is the cross-promotion
 * from the served ad configuration: the menu badge, banners in the menu and score dialogs, and,
 * for an instant app, the maker's offer popup at the end of the second game. spyFinish replaces
 * the record handler so a finished game can be counted without its dialog.
 */
package com.obbevel.quadris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevel.common.Game;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreDialog;
import com.obbevel.quadris.figure.Figure;
import com.obbevel.quadris.figure.FigureLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

import standin.StandInServer;

/**
 * The rewarded video at game over and the cross-promotion of the served ad configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsGameTest {

    /** Counts finished games (endGame's finish), whatever the records dialog does. */
    static int[] spyFinish(Quadris q) {
        // A one-element array, so the anonymous subclass can change the count that the test reads
        // back.
        int[] finished = {0};
        q.recordHandler = new RecordHandler(q.saves, q.adHandler) {
            @Override
            public void finishGame(int textRes, int maxProgress, Game game, String rows) {
                finished[0]++;
            }
        };
        return finished;
    }

    /**
     * A saved game whose balls left are column 0's top four and one lone ball in each lower row
     * (so no row is cleared): the current and hold L figures fit nowhere, the next figure (a
     * vertical I) does. Restoring it ends in the video offer.
     */
    static Quadris launchAtGameOver() {
        SavesHandler saves = new SavesHandler(RuntimeEnvironment.getApplication(), "quadris");
        // One game already played, so the launch does not start as a first game.
        saves.setGamesNum(1);
        // current and hold are figure 11 and next is figure 0, and loadgame:true makes the launch
        // restore this state.
        StringBuilder json = new StringBuilder("{loadgame:true,tutorialStep:3,score:0,rows:0,nextFigure:0,currentFigure:11,holdFigure:11");
        for (int r = 0; r < Quadris.sizeY; r++) {
            for (int c = 0; c < Quadris.sizeX; c++) {
                // A cell's value is false where a ball lies. In rows 0–3 only column 0 is false.
                // Below that, even rows have column 2 false and odd rows column 5, so row 4 keeps
                // a ball at column 2 and row 5 at column 5, and no row is ever full.
                json.append(",'").append(r).append('x').append(c).append("':").append(r < 4 ? c > 0 : c != 2 + r % 2 * 3);
            }
        }
        saves.setStringParam("SaveState", json.append('}').toString());
        return GameLauncher.launch();
    }

    static String shape(FigureLayout layout) {
        StringBuilder s = new StringBuilder();
        // The cell size is figureWidth divided by the number of children, which is the width of
        // one cell when the cells share figureWidth in a row of four. Each child's top and left
        // margins divided by it give its row and column.
        int cell = layout.getFigureWidth() / layout.getChildCount();
        for (int i = 0; i < layout.getChildCount(); i++) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layout.getChildAt(i).getLayoutParams();
            s.append(p.topMargin / cell).append(',').append(p.leftMargin / cell).append(' ');
        }
        return s.toString();
    }

    /**
     * Uses the same "row,col " format as shape(FigureLayout), in points order, so a figure and its
     * drawn layout can be compared as strings.
     */
    static String shape(Figure figure) {
        StringBuilder s = new StringBuilder();
        figure.getPoints().forEach(p -> s.append(p.getRow()).append(',').append(p.getCol()).append(' '));
        return s.toString();
    }

    @Test
    public void videoOfferWatchGivesNewFigureAndGameGoesOn() {
        Quadris q = launchAtGameOver();
        int[] finished = spyFinish(q);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The second child of the offer's view is the figure drawn in the dialog, and it must
        // match the current figure cell for cell.
        FigureLayout shown = (FigureLayout) ((LinearLayout) offer.findViewById(R.id.view)).getChildAt(1);
        assertEquals(shape(q.currentFigure), shape(shown));
        Figure next = q.nextFigure;

        offer.findViewById(R.id.watch).performClick();
        // Six seconds lets the video finish. The next figure object must then be current, no game
        // may have finished, and the offer must be gone.
        GameLauncher.idle(6000);
        assertSame(next, q.currentFigure);
        assertEquals(0, finished[0]);
        assertFalse(offer.isShowing());
    }

    @Test
    public void videoOfferCloseEndsGame() {
        Quadris q = launchAtGameOver();
        int[] finished = spyFinish(q);
        // Closing the offer ends the game once, through finishGame.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertEquals(1, finished[0]);
    }

    /**
     * Polls for up to about five seconds (100 rounds of 50 ms sleep plus idle) until the ad
     * configuration has given the menu its banner, and fails otherwise.
     */
    static void awaitConfig(Quadris q) throws InterruptedException {
        for (int i = 0; i < 100 && !q.hasMenuBanner(); i++) {
            Thread.sleep(50);
            GameLauncher.idle(50);
        }
        assertTrue(q.hasMenuBanner());
    }

    /**
     * The first banner must be the "Lines Puzzle" promotion, and the second must sit inside the
     * dialog's scroll_linear. Clicking that container must close the dialog.
     */
    static void assertBannersIn(Dialog dialog, Quadris q) {
        Vector<LinearLayout> banners = q.adHandler.getBanners();
        assertEquals("Lines Puzzle", ((TextView) banners.get(0).getChildAt(0)).getText().toString());
        View lads = dialog.findViewById(R.id.scroll_linear);
        assertSame(lads, banners.get(1).getParent());
        lads.performClick();
        assertFalse(dialog.isShowing());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void crossPromotionBadgeAndBannersInMenuAndScores() throws Exception {
        Quadris q = GameLauncher.launch();
        awaitConfig(q);
        DialogsHandler.showInfoDialog(R.string.tutor_done_title, R.string.help_content, R.string.dialog_ok); // no banners in it
        q.start(true);
        // Drawables are compared by constant state because getDrawable returns a new object on
        // each call. After the configuration arrives, a new game shows the b_menu_ad badge on the
        // menu button.
        assertSame(q.getResources().getDrawable(R.drawable.b_menu_ad).getConstantState(), q.menu.getBackground().getConstantState());

        q.menu.performClick();
        // Opening the menu returns the button to b_menu, and the menu dialog and the score dialog
        // each carry the banners.
        assertSame(q.getResources().getDrawable(R.drawable.b_menu).getConstantState(), q.menu.getBackground().getConstantState());
        assertBannersIn(ShadowDialog.getLatestDialog(), q);
        ScoreDialog.showScoreDialog(true);
        GameLauncher.idle(100);
        assertBannersIn(ShadowDialog.getLatestDialog(), q);

        // The next game keeps b_menu, so the badge does not come back once the menu has been
        // opened.
        q.start(true);
        assertSame(q.getResources().getDrawable(R.drawable.b_menu).getConstantState(), q.menu.getBackground().getConstantState());
    }

    /** An instant app: no ad SDK, but the maker's own offer ads. */
    @Test
    public void offerAdsEndTheSecondGameOfAnInstantApp() throws Exception {
        // Sets the instant-app flag on the package's info, so the game treats itself as an instant
        // app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.obbevel.quadris")
                .applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        Quadris q = GameLauncher.launch();
        awaitConfig(q);
        assertEquals(0, ((RelativeLayout) q.findViewById(R.id.adLayout)).getChildCount());
        // The first endGame shows the game_over_moves dialog and no offer popup yet.
        q.endGame();
        assertTrue(GameLauncher.dialogShows(q.getString(R.string.game_over_moves)));
        assertEquals(null, q.obbevelOfferAdsPopup);

        // The second endGame must not count another game, must show the offer popup with the grid
        // hidden, and must put the first banner in the popup's window.
        int games = q.saves.getGamesNum();
        q.endGame();
        assertEquals(games, q.saves.getGamesNum());
        assertTrue(q.obbevelOfferAdsPopup.isShowing());
        assertEquals(View.INVISIBLE, q.gridView.getVisibility());
        assertSame(q.obbevelOfferAdsPopup.getWindow().getDecorView(), q.adHandler.getBanners().get(0).getRootView());
    }
}
