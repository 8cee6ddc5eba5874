/*
 * Runs once when the process starts, before any activity. The two Weex modules are registered
 * first, so pages created later can find them by name. The push agent gets its intent service
 * before register is called, and the registration result is only written to the log here.
 */
package com.solmera.nuoya;

import android.app.Application;
import android.util.Log;

import com.solmera.nuoya.extend.WXEventModule;
import com.solmera.nuoya.module.ModuleManager;
import com.solmera.nuoya.push.UmengNotificationService;
import com.taobao.weex.WXSDKEngine;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Registers the modules that pages call ("ModuleManager", "event") and the service that gets push
 * messages.
 */
public class WXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WXSDKEngine.registerModule("ModuleManager", ModuleManager.class);
        WXSDKEngine.registerModule("event", WXEventModule.class);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setPushIntentServiceClass(UmengNotificationService.class);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is logged and not kept anywhere in this class.
                Log.i("push", "device token: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e("push", "register failed: " + code + " " + message);
            }
        });
    }
}
