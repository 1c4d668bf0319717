/*
 * Drives PerfTracker through clicks, finished levels and daily visits. It checks that each
 * milestone count reaches the listener exactly once and in order, and that the same milestones are
 * logged as tracking events under the EventTracker tag. Days are simulated by removing the
 * tracker's "retention_perf_" marks from the shared "quadris" preferences.
 */
package com.obbevel.common.performance;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.obbevel.common.saves.SavesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PerfTrackerTest {

    @Test
    public void milestonesFireOnceEachAndAreSentAsTrackingEvents() {
        Context context = RuntimeEnvironment.getApplication();
        Vector<String> heard = new Vector<>();
        // Clears the singleton so that initInstance installs this test's listener instead of
        // keeping an earlier instance.
        PerfTracker.INSTANCE = null;
        PerfTracker.initInstance(new SavesHandler(context, "quadris"), new PerformanceListener() {
            public void clicksPerformed(int clicks) {
                heard.add("Ads " + clicks);
            }

            public void levelsPerformed(int levels) {
                heard.add("Levels " + levels);
            }

            public void daysPerformed(int days) {
                heard.add("Days " + days);
            }
        });
        PerfTracker tracker = PerfTracker.getInstance();
        // Twelve clicks pass the click milestones 1, 3 and 10 only, and 210 finished levels pass
        // every level milestone up to 200.
        for (int i = 0; i < 12; i++) {
            tracker.registerClick();
        }
        for (int i = 0; i < 210; i++) {
            tracker.registerLevelDone();
        }
        // 22 days with three visits each. A new day is the day's mark gone, as on a later date.
        SharedPreferences prefs = context.getSharedPreferences("quadris", Context.MODE_PRIVATE);
        for (int day = 0; day < 22; day++) {
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith("retention_perf_")) {
                    prefs.edit().remove(key).commit();
                }
            }
            // Three visits on each simulated day check that repeat visits on the same day count
            // once, so 22 days reach the day milestones 2, 7 and 20.
            for (int visit = 0; visit < 3; visit++) {
                tracker.registerVisit();
            }
        }

        Vector<String> expected = new Vector<>(Arrays.asList("Ads 1", "Ads 3", "Ads 10", "Levels 1", "Levels 5", "Levels 10",
                "Levels 20", "Levels 50", "Levels 100", "Levels 200", "Days 2", "Days 7", "Days 20"));
        assertEquals(expected, heard);
        Vector<String> tracked = new Vector<>();
        // A message must look like "Perfomance / Ads / 3 / …": substring(13) drops the
        // 13-character "Perfomance / " prefix, everything from the last " / " is cut off, and the
        // inner " / " becomes a space, which gives "Ads 3".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            if (item.msg.startsWith("Perfomance / ")) {
                tracked.add(item.msg.substring(13, item.msg.lastIndexOf(" / ")).replace(" / ", " "));
            }
        }
        assertEquals(expected, tracked);
    }
}
