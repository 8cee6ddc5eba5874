/*
 * Gates SplashActivity.showNeedsPermission behind the read and write external storage permissions,
 * using the PermissionsDispatcher library's PermissionUtils helpers and request code 0.
 * showNeedsPermissionWithPermissionCheck starts the flow, and onRequestPermissionsResult,
 * forwarded from the activity, ends it by calling one of the activity's showNeedsPermission,
 * showRationale, showPermissionDenied or onNeverAsk methods.
 */
package com.solmera.nuoya.llmw;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressLint("NewApi")
final class SplashActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWNEEDSPERMISSION = 0;

    private static final @SuppressLint("NewApi") String[] PERMISSION_SHOWNEEDSPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private SplashActivityPermissionsDispatcher() {
    }

    static void showNeedsPermissionWithPermissionCheck(SplashActivity target) {
        // Above Android Q the storage check is skipped entirely and the target goes straight on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            target.showNeedsPermission();
            return;
        }
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWNEEDSPERMISSION)) {
            target.showNeedsPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWNEEDSPERMISSION)) {
            target.showRationale(new SplashActivityShowNeedsPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWNEEDSPERMISSION, REQUEST_SHOWNEEDSPERMISSION);
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWNEEDSPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showNeedsPermission();
                } else {
                    // A denial with no rationale to show is treated as "don't ask again", which
                    // routes to onNeverAsk; otherwise the activity gets showPermissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWNEEDSPERMISSION)) {
                        target.onNeverAsk();
                    } else {
                        target.showPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity through a weak reference so a pending request does not keep a destroyed
     * activity alive; both proceed and cancel do nothing once the activity has been collected.
     */
    private static final class SplashActivityShowNeedsPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<SplashActivity> weakTarget;

        private SplashActivityShowNeedsPermissionPermissionRequest(SplashActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SplashActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWNEEDSPERMISSION, REQUEST_SHOWNEEDSPERMISSION);
        }

        @Override
        public void cancel() {
            SplashActivity target = weakTarget.get();
            if (target == null) return;
            target.showPermissionDenied();
        }
    }
}
