/*
 * Receives Umeng push payloads and turns each one into a system notification whose tap is
 * delivered as a broadcast to NotificationBroadcast. onMessage parses the "body" extra into a
 * UMessage and hands it to showNotification. showNotification clears this app's earlier
 * notifications, builds the new one with a channel on Android O and later, or with default sound,
 * lights and vibration below O, and posts it. The pending-intent helpers attach the raw message
 * JSON and an action tag for the receiver. setNotification is a separate route through
 * NotificationUtils that opens WXPageActivity with a URL taken from the message extras.
 */
package com.solmera.nuoya.llmw;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.solmera.nuoya.R;
import com.solmera.nuoya.push.NotificationBroadcast;
import com.solmera.nuoya.util.NotificationUtils;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            // The payload arrives as a JSON string under "body". A missing extra is skipped, and
            // any parse or notify failure is only printed.
            String message = intent.getStringExtra("body");
            if (message != null) {
                UMessage msg = new UMessage(new JSONObject(message));
                // The id is the millisecond clock cast to int, so only the low 32 bits remain and
                // the value can be negative.
                showNotification(msg, (int) System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(UMessage uMessage,int id) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // 移除已有的通知
            mNotificationManager.cancelAll();
        }
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need a channel id. The package name is used for both the builder
            // and the channel so the two match.
            builder = new Notification.Builder(this, getPackageName())
                    .setContentTitle(uMessage.title)
                    .setContentText(uMessage.text)
                    .setTicker(uMessage.ticker)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.lgoo)
                    .setContentIntent(getClickPendingIntent(this, uMessage))
                    .setChannelId(getPackageName())
                    .setAutoCancel(true);
            if (mNotificationManager != null) {
                String channelName = getResources().getString(R.string.app_name);
                // The system accepts a create call for a channel id that already exists, so this
                // runs on every message. High importance lets the notification appear as a
                // heads-up alert.
                NotificationChannel channel = new NotificationChannel(getPackageName(),
                        channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                // VISIBILITY_SECRET keeps the notification off the lock screen.
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.setShowBadge(true);
                channel.canShowBadge();
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 100});

                mNotificationManager.createNotificationChannel(channel);
                // Posting happens only inside the null check, so on O and later nothing is shown
                // when there is no NotificationManager.
                mNotificationManager.notify(id,builder.build());
            }
        } else {
            // Below O there are no channels, so sound, lights and vibration come from DEFAULT_ALL
            // plus the explicit internal media sound.
            builder = new Notification.Builder(this)
                    .setContentTitle(uMessage.title)
                    .setContentText(uMessage.text)
                    .setTicker(uMessage.ticker)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.lgoo)
                    .setContentIntent(getClickPendingIntent(this, uMessage))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
                    .setAutoCancel(true);
            if (mNotificationManager != null) {
                mNotificationManager.notify(id, builder.build());
            }
        }
    }
    /**
     * Builds a broadcast to NotificationBroadcast that carries the full raw message JSON under
     * "MSG" and the click action under "ACTION".
     */
    public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationBroadcast.class);
        intent.putExtra("MSG", msg.getRaw().toString());
        intent.putExtra("ACTION", NotificationBroadcast.ACTION_CLICK);
        // A fresh random request code keeps each pending intent distinct, so one notification's
        // extras do not overwrite another's. FLAG_CANCEL_CURRENT drops any matching earlier
        // intent.
        PendingIntent pending = PendingIntent.getBroadcast(context,
                new Random(System.nanoTime()).nextInt(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return pending;
    }
    /**
     * Same as the click intent, but tagged with the dismiss action.
     */
    public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationBroadcast.class);
        intent.putExtra("MSG", msg.getRaw().toString());
        intent.putExtra("ACTION", NotificationBroadcast.ACTION_DISMISS);
        PendingIntent pending = PendingIntent.getBroadcast(context,
                new Random(System.nanoTime()).nextInt(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return pending;
    }
    private void setNotification(UMessage uMessage) {
        Map<String, String> map = uMessage.extra;
        // Used as the target when the extras' "json" entry cannot be parsed as JSON.
        String urls = "index.js";
        try {
            JSONObject jsonObject= new JSONObject(map.get("json"));
             urls = (String) jsonObject.get("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotificationUtils notificationUtils = new NotificationUtils(this);
        int id = (int) System.currentTimeMillis();
        Intent intent1 = new Intent(this, WXPageActivity.class);
        // The URL travels to WXPageActivity as the intent's data Uri.
        intent1.setData(Uri.parse(urls));
        // The time-based id serves as both request code and notification id. FLAG_UPDATE_CURRENT
        // refreshes the extras if that request code is reused.
        PendingIntent intent = PendingIntent.getActivity(this, id, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationUtils.sendNotification(uMessage.title, uMessage.text, intent, id);
    }
}
