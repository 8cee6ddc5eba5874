/*
 * Gates WXPageActivity.showNeedPermission behind external-storage read/write permission. Above
 * Android 10 (Q) it calls straight through. Otherwise it calls through if both permissions are
 * held, passes a request object to showRationale when the system says to explain, or asks the
 * system directly. The result arrives back here through the activity's onRequestPermissionsResult.
 */
package com.solmera.nuoya.llmw;

import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WXPageActivityPermissionsDispatcher {
    /**
     * Ties the system permission request to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_SHOWNEEDPERMISSION = 1;

    private static final String[] PERMISSION_SHOWNEEDPERMISSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private WXPageActivityPermissionsDispatcher() {
    }

    static void showNeedPermissionWithPermissionCheck(WXPageActivity target) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            target.showNeedPermission();
        }else {
            if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWNEEDPERMISSION)) {
                target.showNeedPermission();
            } else {
                if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWNEEDPERMISSION)) {
                    target.showRationale(new WXPageActivityShowNeedPermissionPermissionRequest(target));
                } else {
                    ActivityCompat.requestPermissions(target, PERMISSION_SHOWNEEDPERMISSION, REQUEST_SHOWNEEDPERMISSION);
                }
            }
        }

    }

    /**
     * Granted means every grant result succeeded. If access is denied and a rationale is no longer
     * offered, the user chose "don't ask again", which leads to onNeverAsk; any other denial leads
     * to onPermissionDenied. Other request codes are ignored.
     */
    static void onRequestPermissionsResult(WXPageActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWNEEDPERMISSION:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.showNeedPermission();

            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWNEEDPERMISSION)) {
                    target.onNeverAsk();
                } else {
                    target.onPermissionDenied();
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending request does not keep a finished activity alive; both
     * methods do nothing once it has been collected.
     */
    private static final class WXPageActivityShowNeedPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<WXPageActivity> weakTarget;

        private WXPageActivityShowNeedPermissionPermissionRequest(WXPageActivity target) {
            this.weakTarget = new WeakReference<WXPageActivity>(target);
        }

        @Override
        public void proceed() {
            WXPageActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWNEEDPERMISSION, REQUEST_SHOWNEEDPERMISSION);
        }

        @Override
        public void cancel() {
            WXPageActivity target = weakTarget.get();
            if (target == null) return;
            target.onPermissionDenied();
        }
    }
}
