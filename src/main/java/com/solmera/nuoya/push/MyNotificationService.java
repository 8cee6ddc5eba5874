/*
 * Turns a pushed message, delivered as a JSON string in the "UmengMsg" extra, into a system
 * notification. onStartCommand parses the JSON into a UMessage, reports the previously shown
 * message as dismissed if one is stored, then calls showNotification and stops itself for that
 * start id. showNotification stores the message in the static oldMessage field and cancels every
 * notification of this app. It then builds the new notification with click and delete intents
 * aimed at NotificationBroadcast. On Android O and later it also creates a high-importance channel
 * named after the app, keyed by the package name.
 */
package com.solmera.nuoya.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.solmera.nuoya.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自行构建并显示友盟推送通知
 */
public class MyNotificationService extends Service {

    /**
     * Last message passed to showNotification, null until the first one is shown; being static, it
     * outlives a single start command, so the next message can report it as dismissed.
     */
    public static UMessage oldMessage;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no message to parse, so the service returns here without calling
        // stopSelf.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }

        try {
            // Malformed JSON throws JSONException here, which skips both tracking and display, but
            // the service is still stopped below.
            UMessage msg = new UMessage(new JSONObject(intent.getStringExtra("UmengMsg")));
            if(oldMessage  != null){
                // The earlier notification is about to disappear, because showNotification cancels
                // all notifications, so it is reported as dismissed with clear-previous switched
                // on.
                UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(oldMessage);
            }
            //自行处理是否显示通知栏
            showNotification(msg,(int)System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // stopSelf with a start id only ends the service if no newer start request has arrived in
        // the meantime.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }


    private void showNotification(UMessage msg,int id) {
        oldMessage = msg;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        /**
         * 主动取消所有消息
         */
        if(manager!=null){
            // Clearing everything before posting keeps at most one of this app's notifications on
            // screen.
            manager.cancelAll();
        }
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id given here must match the id of the channel created below; both are
            // the package name.
            builder = new Notification.Builder(this, getPackageName())
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setTicker(msg.ticker)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(getClickPendingIntent(this, msg))
                    .setDeleteIntent(getDismissPendingIntent(this, msg))
                    .setChannelId(getPackageName()) //设置渠道的ID
                    .setAutoCancel(true);
            // With no NotificationManager, nothing is posted on O and later.
            if(manager!=null){
                //创建notificationChannel id=即传的getPackageName

                String name = this.getResources().getString(R.string.app_name);

                /**
                 * 1. id等同于 new Notification.Builder(this, id 是一个意思
                 */
                NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), name, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setDescription("");
                //开启指示灯，如果手机支持
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                //锁屏时隐藏通知
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                //桌面launcher消息角标
                notificationChannel.setShowBadge(true);
                notificationChannel.canShowBadge();
                //设置是否允许震动
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 100});
                // Creating a channel that already exists only updates its name and description, so
                // doing this for every message does not reset the user's channel settings.
                manager.createNotificationChannel(notificationChannel);

                //发送通知
                manager.notify(id, builder.build());
            }
        } else {
            // Before O there are no channels, so alerts are set on the builder itself through
            // DEFAULT_ALL and the sound URI.
            builder = new Notification.Builder(this)
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setTicker(msg.ticker)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(getClickPendingIntent(this, msg))
                    .setDeleteIntent(getDismissPendingIntent(this, msg))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
                    .setAutoCancel(true);
            if(manager!=null){
                manager.notify(id, builder.build());
            }
        }
    }

/**
	 * 创建点击intent
	 * @param msg 消息
	 */
	public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
		Intent clickIntent = new Intent();
		clickIntent.setClass(context, NotificationBroadcast.class);
		// The message travels as its raw JSON text, and the ACTION extra tells
		// NotificationBroadcast which event fired.
		clickIntent.putExtra("MSG", msg.getRaw().toString());
		clickIntent.putExtra("ACTION", NotificationBroadcast.ACTION_CLICK);
		// A random request code keeps this pending intent from matching those of earlier
		// notifications; FLAG_CANCEL_CURRENT cancels any that still match.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, new Random(System.nanoTime()).nextInt(),
				clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}
	
	/**
	 * 创建清除intent
	 * @param msg 消息
	 */
	public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
		Intent dismissIntent = new Intent();
		dismissIntent.setClass(context, NotificationBroadcast.class);
		dismissIntent.putExtra("MSG", msg.getRaw().toString());
		// Same as the click intent except for ACTION_DISMISS, which separates the two events.
		dismissIntent.putExtra("ACTION", NotificationBroadcast.ACTION_DISMISS);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, new Random(System.nanoTime()).nextInt(),
				dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		return pendingIntent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only driven through startService.
		return null;
	}

}
