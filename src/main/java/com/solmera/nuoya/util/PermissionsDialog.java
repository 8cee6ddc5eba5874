package com.solmera.nuoya.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells that a needed permission was turned off for good; its button leads to the settings.
 */
public class PermissionsDialog {
    private final AlertDialog dialog;

    public PermissionsDialog(Context context, final OnDialogClickListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("存储权限已被禁止，请去设置中开启此权限")
                .setCancelable(false)
                .setPositiveButton("去设置", (d, which) -> listener.onClick())
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface OnDialogClickListener {
        void onClick();
    }
}
