/*
 * Runs once per scheduled work request. It reads the best score from the saves named by the
 * "gamename" input and builds a tap intent for the activity class named by "classname". It then
 * posts a notification whose text follows that score. Each run creates the channel where the
 * platform has channels, and each run returns success.
 */
package com.obbevel.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;

/**
 * The daily notification: it invites the player back to the game named by its input. With a
 * best score in the game's saves it reminds of the record to beat (extra "PushRecord"), else it
 * is a plain invitation (extra "PushSimple").
 */
public class NotificationWorker extends Worker {

    private static final String CHANNEL_ID = "daily_reminder";

    /**
     * A fixed id means a later run replaces a notification that is still shown rather than adding
     * a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Only a best above 0 counts as a record: 0 gives the simple text, while 150 gives the
        // record text with 150.
        int best = new SavesHandler(context, getInputData().getString("gamename")).getSavedScore();
        String appName = context.getString(R.string.app_name);

        Intent intent = new Intent();
        intent.setClassName(context, getInputData().getString("classname"));
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP finishes
        // any activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(best > 0 ? "PushRecord" : "PushSimple", true);
        // UPDATE_CURRENT makes a pending intent kept from an earlier run take this run's extras.
        // IMMUTABLE stops receivers from changing them.
        PendingIntent tap = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_push_reminder)
                .setContentTitle(appName)
                .setContentText(best > 0 ? context.getString(R.string.push_record_text, best)
                        : context.getString(R.string.push_simple_text, appName))
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        return Result.success();
    }
}
