/*
 * Base Weex activity that registers with the default EventBus and with CacheActivity on creation,
 * then unregisters from EventBus and sets isKilled on destruction. MyCallBack and MyStreamCallBack
 * read isKilled to drop results that arrive after the screen is gone.
 */
package com.solmera.nuoya.llmw;

import android.os.Bundle;

import com.alibaba.weex.commons.AbstractWeexActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AbstractWeexActivity{
    public boolean isKilled;

    @Subscribe
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        CacheActivity.addActivity(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The flag is set after unregistering and never reset, so every later network result for
        // this instance is ignored.
        isKilled = true;
    }


}
