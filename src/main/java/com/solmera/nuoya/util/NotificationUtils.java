/*
 * Builds and posts one notification per call. The id that is passed in decides whether it replaces
 * an earlier notification with the same id. On API 26 and later the channel is created on every
 * call before the builder uses it. On older versions the builder gets the default sound, vibration
 * and lights instead. The notification clears itself when tapped.
 */
package com.solmera.nuoya.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.solmera.nuoya.R;

/**
 * Posts a notification that opens the given intent when tapped; from API 26 on its channel is the
 * package name, as the push services use.
 */
public class NotificationUtils {
    private final Context mContext;
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        mContext = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void sendNotification(String title, String text, PendingIntent intent, int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = mContext.getPackageName();
            // Creating a channel with an id that already exists adds no second channel, so doing
            // it on every send only keeps the one channel.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(mContext, channelId);
        } else {
            // DEFAULT_ALL turns on the default sound, vibration and lights for this notification.
            builder = new Notification.Builder(mContext).setDefaults(Notification.DEFAULT_ALL);
        }
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.lgoo)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent)
                .setAutoCancel(true);
        // Posting with an id that is already shown replaces that notification.
        manager.notify(id, builder.build());
    }
}
