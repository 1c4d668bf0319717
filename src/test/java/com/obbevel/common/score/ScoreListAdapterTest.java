package com.obbevel.common.score;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreListAdapterTest {

    @Test
    public void playersRowIsFoundUnderTheHeaderAndMissingGivesZero() {
        ScoreListAdapter adapter = new ScoreListAdapter(RuntimeEnvironment.getApplication(), "Rows");
        adapter.setRows("Bob\t500\t0\nbroken\nMe\t300\t1");
        assertEquals(3, adapter.getCount());
        assertEquals(2, adapter.getPositionOfUser());
        assertArrayEquals(new String[] {"2", "Me", "300"}, (String[]) adapter.getItem(2));

        adapter.setRows("Bob\t500\t0\n");
        assertEquals(0, adapter.getPositionOfUser());
        assertEquals(2, adapter.getCount());
    }
}
