/*
 * Checks the app as Android starts it. The running application is a GameApplication, and the
 * package's launch intent names Quadris. A launch through GameLauncher yields an 8-column grid
 * whose 72 items (9 rows of 8) are all CellElem, two figure slots of four cells each, and the
 * tutorial prompt on screen.
 */
package com.obbevel.quadris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obbevel.common.ui.CellElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app as Android starts it: the manifest's application and launcher activity, and the first
 * screen, a header above a 9 x 8 board of full cells with the tutorial over it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void manifestStartsGameApplicationAndQuadris() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obbevel.quadris");
        assertEquals(Quadris.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsBoardOfFullCellsWithTutorial() {
        Quadris quadris = GameLauncher.launch();

        assertEquals(8, quadris.gridView.getNumColumns());
        assertEquals(72, quadris.gridView.getAdapter().getCount());
        for (int i = 0; i < 72; i++) {
            assertTrue(quadris.gridView.getAdapter().getItem(i) instanceof CellElem);
        }
        assertEquals(4, quadris.newElemView.getChildCount());
        assertEquals(4, quadris.nextElemView.getChildCount());
        // The prompt is matched in upper case, as a substring of any TextView under R.id.main.
        assertTrue(GameLauncher.hasText(quadris.findViewById(R.id.main), quadris.getString(R.string.drawit).toUpperCase()));
    }
}
