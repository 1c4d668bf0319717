/*
 * Tests that RecordSavePositionHandler turns a position reply into the position kept in
 * SavesHandler. A number is stored one higher, so the reply "0" is stored as 1 and "6" as 7, while
 * -1 is stored as it is.
 */
package com.obbevel.common.record;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.obbevel.common.saves.SavesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    @Test
    public void positionReplyIsStoredOneBasedNegativeAsIsAndTextNotAtAll() {
        SavesHandler saves = new SavesHandler(RuntimeEnvironment.getApplication(), "quadris");
        RecordSavePositionHandler handler = new RecordSavePositionHandler(new RecordHandler(saves, null));
        String[] replies = {"0", "6", "-1", "no place", null};
        int[] stored = {1, 7, -1, -1, -1};
        // The replies are handled in order on one saves object, so text and null are checked
        // against the -1 left there by the reply before them.
        for (int i = 0; i < replies.length; i++) {
            handler.handleMessage(Message.obtain(handler, 0, replies[i]));
            assertEquals(replies[i], stored[i], saves.getSavedPosition());
        }
    }
}
