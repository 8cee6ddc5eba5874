/*
 * Receives pass-through push messages and hands each one to MyNotificationService, which builds
 * and posts the notification.
 */
package com.solmera.nuoya.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengMessageService;

/***
 * 友盟消息透传转发
 */
public class UmengNotificationService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        // The message JSON arrives as text in the "body" extra and is forwarded unchanged under
        // the "UmengMsg" key that MyNotificationService reads.
        String message = intent.getStringExtra("body");
        Intent i = new Intent();
        i.setClass(context,MyNotificationService.class);
        i.putExtra("UmengMsg",message);
        Log.d("onMessage",message);
        context.startService(i); // 启动自定义服务
    }

}
