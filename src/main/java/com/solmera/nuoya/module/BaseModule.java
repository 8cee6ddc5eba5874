/*
 * Base Weex module that registers each module instance with the default EventBus when its activity
 * is created and unregisters it on destroy, setting isKilled; it also shows long toasts for
 * non-empty messages.
 */
package com.solmera.nuoya.module;

import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.weex.common.WXModule;

import org.greenrobot.eventbus.EventBus;

public class BaseModule extends WXModule {
    public boolean isKilled;

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        EventBus.getDefault().unregister(this);
        isKilled = true;
    }

    protected void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
