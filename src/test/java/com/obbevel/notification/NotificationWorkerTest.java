/*
 * Robolectric tests of the daily notice. Launching the game must enqueue a unique 24-hour work
 * named "quadris_notification", the notification switch in settings must cancel it, and the cancel
 * must still hold after a later launch. NotificationWorker is also run directly through
 * WorkManager: with a saved record its notice names the score and opens the game with PushRecord,
 * and without one it shows a plain invitation with PushSimple. Each test gets its own WorkManager
 * whose executors run work on the calling thread, so results can be asserted straight after
 * enqueueing.
 */
package com.obbevel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.quadris.GameLauncher;
import com.obbevel.quadris.Quadris;
import com.obbevel.quadris.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same "quadris" preferences the game uses, so a score written here is the one the worker
     * reads.
     */
    private final SavesHandler saves = new SavesHandler(app, "quadris");

    /** WorkManager as the app configures it, on this test's application, running work at once. */
    @Before
    public void freshWorkManager() {
        // A direct executor runs each task inside execute itself. setDelegate makes
        // WorkManager.getInstance return this instance, so enqueued work finishes before the call
        // returns.
        Executor now = Runnable::run;
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, new Configuration.Builder().setExecutor(now)
                .setTaskExecutor(now).build(), new WorkManagerTaskExecutor(now), true));
    }

    @After
    public void releaseWorkManager() {
        // Removes the delegate so the next test builds its own WorkManager instead of reusing this
        // one's database.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void launchSchedulesTheDailyNoticeAndTheSettingsSwitchCancelsIt() throws Exception {
        Quadris quadris = GameLauncher.launch();
        WorkInfo daily = dailyWork();
        assertEquals(WorkInfo.State.ENQUEUED, daily.getState());
        // The repeat interval is read from the stored WorkSpec, because WorkInfo does not expose
        // it.
        assertEquals(TimeUnit.HOURS.toMillis(24), WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(daily.getId().toString()).intervalDuration);

        // Back opens the menu, settings opens its dialog, and the view carrying the settings_notif
        // text is the switch whose click must cancel the work.
        quadris.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_settings).performClick();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
                app.getString(R.string.settings_notif), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(WorkInfo.State.CANCELLED, dailyWork().getState());

        // A second launch must leave the work cancelled, so the switch's choice outlasts a new
        // activity.
        Robolectric.buildActivity(Quadris.class).setup();
        assertEquals(WorkInfo.State.CANCELLED, dailyWork().getState());
    }

    @Test
    public void noticeRemindsOfTheRecordAndItsTapOpensTheGame() throws Exception {
        saves.setSavedScore(120);
        Notification notice = runWorker();
        assertTrue(shadowOf(notice).getContentText().toString().contains("120"));

        // Sending the notice's PendingIntent starts Quadris with PushRecord set, and launching
        // with that intent must log the "Push / Open / RECORD" tracking event.
        notice.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Quadris.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("PushRecord", false));
        GameLauncher.launch(Robolectric.buildActivity(Quadris.class, tap));
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream()
                .anyMatch(log -> log.msg.startsWith("Push / Open / RECORD")));
    }

    @Test
    public void withoutRecordTheNoticeIsAPlainInvitationOnItsChannel() throws Exception {
        // With no score saved, the notice uses the plain invitation text, PushSimple is set
        // without PushRecord, and its channel is the first channel registered with the manager.
        Notification notice = runWorker();
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("PushSimple", false));
        assertFalse(tap.hasExtra("PushRecord"));
        assertEquals("A new game of Quadris is waiting for you.", shadowOf(notice).getContentText());
        assertEquals(notice.getChannelId(), manager().getNotificationChannels().get(0).getId());
    }

    private WorkInfo dailyWork() throws Exception {
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosForUniqueWork("quadris_notification").get();
        // Exactly one entry under the unique name, so a repeated enqueue must have replaced the
        // work, not added a second one.
        assertEquals(1, works.size());
        return works.get(0);
    }

    /** Runs the worker through WorkManager with the input the game schedules; its one notice. */
    private Notification runWorker() throws Exception {
        // The input matches what the game schedules: the activity class to open and the
        // preferences name to read.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInputData(new Data.Builder().putString("classname", Quadris.class.getName())
                        .putString("gamename", "quadris").build())
                .build();
        WorkManager.getInstance(app).enqueue(work).getResult().get();
        // The worker's posting of the notification may go through the main looper, so it is
        // drained before the notices are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState());
        List<Notification> notices = shadowOf(manager()).getAllNotifications();
        assertEquals(1, notices.size());
        return notices.get(0);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
