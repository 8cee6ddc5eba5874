/*
 * Stand-in for the zbar scanner (not served; its screen is a camera device): keeps the callback
 * of the scan started, through which the device's side delivers the result.
 */
package cn.bertsir.zbar;

import android.app.Activity;

public class QrManager {
    private static final QrManager instance = new QrManager();
    private OnScanResultCallback resultCallback;

    public interface OnScanResultCallback {
        void onScanSuccess(String result);
    }

    public static QrManager getInstance() {
        return instance;
    }

    public QrManager init(QrConfig options) {
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public OnScanResultCallback getResultCallback() {
        return resultCallback;
    }
}
