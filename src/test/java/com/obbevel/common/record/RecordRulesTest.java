package com.obbevel.common.record;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.obbevel.common.Game;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.quadris.GameLauncher;
import com.obbevel.quadris.Quadris;
import com.obbevel.quadris.R;
import com.obbevel.quadris.RecordsJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordRulesTest {

    @Test
    public void positionReplyIsStoredOneBasedNegativeAsIsAndTextNotAtAll() {
        SavesHandler saves = new SavesHandler(RuntimeEnvironment.getApplication(), "quadris");
        RecordSavePositionHandler handler = new RecordSavePositionHandler(new RecordHandler(saves, null));
        String[] replies = {"0", "6", "-1", "no place", null};
        int[] stored = {1, 7, -1, -1, -1};
        for (int i = 0; i < replies.length; i++) {
            handler.handleMessage(Message.obtain(handler, 0, replies[i]));
            assertEquals(replies[i], stored[i], saves.getSavedPosition());
        }
    }

    @Test
    public void bestScoreOnlyRisesWhileTotalsAddUp() {
        Quadris q = GameLauncher.launch();
        q.saves.setSavedNameForScore("Ann");
        int[] scores = {50, 30, 70};
        int[] best = {50, 50, 70};
        for (int i = 0; i < scores.length; i++) {
            Game game = new Game(q);
            game.setGameScore(scores[i]);
            q.recordHandler.finishGame(R.string.game_over_moves, 100, game, "1");
            assertEquals(best[i], q.saves.getSavedScore());
            String text = RecordsJobsTest.text(ShadowDialog.getLatestDialog());
            assertEquals(scores[i] == best[i], text.contains("New best score!"));
        }
        assertEquals(150, q.saves.getSavedTOTALScore());
        assertEquals(3, q.saves.getSavedTOTALGames());
    }
}
