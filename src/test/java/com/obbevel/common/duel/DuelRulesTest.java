/*
 * Tests how ResponseInfo reads a duel server reply, which is made of newline-separated key=value
 * lines. A reply of each kind must fill the matching fields, and a malformed or unrelated reply
 * must turn the result into ERROR.
 */
package com.obbevel.common.duel;

import static org.junit.Assert.assertEquals;

import com.obbevel.common.duel.service.ResponseInfo;
import com.obbevel.common.duel.service.ResponseResult;
import com.obbevel.common.duel.service.ServiceAction;
import com.obbevel.common.util.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DuelRulesTest {

    /**
     * The info starts as DUEL_RESULT with NO_RESPONSE, so any result the test sees was set by
     * parseResponse.
     */
    static ResponseInfo parse(String reply) {
        ResponseInfo info = new ResponseInfo(ServiceAction.DUEL_RESULT, ResponseResult.NO_RESPONSE);
        info.parseResponse(reply);
        return info;
    }

    @Test
    public void replyOfEachKindIsRead() {
        // An "ok" reply is checked only for its duel id.
        assertEquals("7", parse("result=ok\nduel=7\n").getDuelID());
        assertEquals(ResponseResult.wait, parse("result=wait\nduel=7\n").getResult());
        // Each final kind (win, loose, draw) carries the same fields. In the moves list, entries
        // are split by ';' and parts by ':', so "0:2:5" reads as figure 0 placed at Point(2,5),
        // and "2,0,1" gives three figures.
        for (ResponseResult kind : new ResponseResult[] {ResponseResult.win, ResponseResult.loose, ResponseResult.draw}) {
            ResponseInfo info = parse("result=" + kind + "\nduel=7\nscore=12\ncups=2\ncupsyou=5\ncupsopp=3\nname=Ann\nopp=dev-a\n"
                    + "moves=2:0:0;0:2:5\nfigures=2,0,1\n");
            assertEquals(kind, info.getResult());
            assertEquals(12, info.getScore());
            assertEquals(2, info.getCups());
            assertEquals(5, info.getCupsyou());
            assertEquals(3, info.getCupsopp());
            assertEquals("Ann", info.getName());
            assertEquals("dev-a", info.getOppID());
            assertEquals(new Point(2, 5), info.getMoves().get(1).getPlace());
            assertEquals(0, info.getMoves().get(1).getFigure());
            assertEquals(3, info.getFigures().size());
        }
    }

    @Test
    public void garbageReplyIsAnError() {
        // Each of these is an error: an empty reply, an HTML page, an unknown result word, a reply
        // with no result, a score that is not a number, and a move with two parts instead of
        // three. The reply itself is the assertion message.
        for (String reply : new String[] {"", "<html>Bad gateway</html>", "result=maybe\n", "duel=7\n",
                "result=win\nscore=lots\n", "result=win\nmoves=2:0\n"}) {
            assertEquals(reply, ResponseResult.ERROR, parse(reply).getResult());
        }
    }
}
