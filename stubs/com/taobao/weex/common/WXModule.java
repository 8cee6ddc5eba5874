/*
 * Stand-in for the Weex SDK (not served): the base of every native module; the instance that
 * calls it is set before its first call.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityCreate() {
    }

    public void onActivityDestroy() {
    }
}
