/*
 * Stand-in for the Weex commons library (not served): an activity that hands its page to a
 * WXSDKInstance (see that stand-in) and passes its destroy on to it.
 */
package com.alibaba.weex.commons;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.taobao.weex.WXSDKInstance;

public abstract class AbstractWeexActivity extends AppCompatActivity {
    private WXSDKInstance weexInstance;
    protected ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weexInstance = new WXSDKInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        weexInstance.onActivityDestroy();
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    protected void renderPage(String template, String source) {
        weexInstance.render(template);
    }

    protected void renderPageByURL(String url) {
        weexInstance.renderByUrl(url);
    }

    /** The instance that renders this activity's page and calls its modules. */
    public WXSDKInstance getWeexInstance() {
        return weexInstance;
    }
}
