package com.solmera.nuoya.extend;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.solmera.nuoya.llmw.WXPageActivity;

public class WXEventModule extends WXModule {

    @JSMethod
    public void openURL(String url) {

        if (TextUtils.isEmpty(url))
            return;

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // The comparison is case-sensitive, so "HTTP" goes to the system viewer. A URL without a
        // scheme (a bundled page such as "a.js") and these three schemes open inside
        // WXPageActivity; any other scheme is handed to the system through ACTION_VIEW.
        if (scheme == null
                || scheme.equals("http")
                || scheme.equals("https")
                || scheme.equals("file")) {
            Intent intent = new Intent(mWXSDKInstance.getContext(),
                    WXPageActivity.class);
            intent.setData(uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }
}
