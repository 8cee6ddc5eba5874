/*
 * Splash screen that first secures storage permissions through the dispatcher, then asks the
 * server for the latest version and either shows an update dialog or schedules a one-shot timer
 * task that opens WXPageActivity with "index.js" and finishes. The checkVersion field, filled by
 * the network callback, is shared by the update dialog and the download path. Returns from
 * settings screens come back through onActivityResult, where the request code picks between
 * rechecking install permission, reopening the update dialog, or rerunning the permission check.
 */
package com.solmera.nuoya.llmw;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solmera.nuoya.R;
import com.solmera.nuoya.bean.BaseCallModel;
import com.solmera.nuoya.bean.CheckVersion;
import com.solmera.nuoya.http.HomeApi;
import com.solmera.nuoya.http.interceptor.MyCallBack;
import com.solmera.nuoya.util.PermissionsDialog;
import com.solmera.nuoya.util.RetrofitUtil;
import com.solmera.nuoya.util.UpdateManager;
import com.solmera.nuoya.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import permissions.dispatcher.PermissionRequest;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements PermissionsDialog.OnDialogClickListener {
    ImageView mIv;

    CheckVersion checkVersion;
    Timer timer = new Timer();
    TimerTask task;
    HomeApi homeApi = RetrofitUtil.createApi(HomeApi.class);
    AlertDialog installPermissionDialog;
    ClipboardManager mClipboardManager;
    /**
     * Request code for the unknown-sources settings screen opened by showPermissionDialog;
     * onActivityResult matches on it.
     */
    int INSTALL_PERMISS_CODE = 434;
    PermissionsDialog permissionsDialog;
    UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mIv = findViewById(R.id.splash_iv);
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        permissionsDialog=new PermissionsDialog(this,this);

        // Runs on the Timer's own thread after the delay chosen in checkVersion; finishing here
        // keeps the back button from returning to the splash.
        task = new TimerTask() {
            public void run() {
                // 这里也可以初始化数据
                Intent intent = new Intent(SplashActivity.this, WXPageActivity.class);
                intent.setData(Uri.parse("index.js"));
                startActivity(intent);
                finish();
            }
        };

        // Leads to showNeedsPermission and so to checkVersion once storage permissions are held,
        // or at once on Android versions above Q.
        SplashActivityPermissionsDispatcher.showNeedsPermissionWithPermissionCheck(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user returns from the install-sources setting, download only if the permission
        // is now granted, otherwise ask again.
        if (requestCode == INSTALL_PERMISS_CODE) {
            if (!Utils.lacksInstallPermission(SplashActivity.this)) {
                downLoadApk();
            } else {
                showPermissionDialog();
            }

        } else if (requestCode == 2302) {
            setUpdate();
        } else if (requestCode == 32) {
            SplashActivityPermissionsDispatcher.showNeedsPermissionWithPermissionCheck(this);
        }
    }

    /**
     * Needs checkVersion to be set already by the version callback, since both the URL and the
     * description come from it.
     */
    public void downLoadApk() {
        updateManager = new UpdateManager(SplashActivity.this, checkVersion.getUrl(), true, checkVersion.getDescription());
        updateManager.checkUpdateInfo();
    }

    /**
     * Builds a non-cancelable dialog whose confirm button always starts the download; the cancel
     * button depends on the update type. SUGGEST continues to the web page, FORCE only closes the
     * activity, and any other type gets no cancel button at all.
     */
    private void setUpdate() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle("软件更新");
        builder.setMessage(checkVersion.getDescription());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateManager = new UpdateManager(SplashActivity.this, checkVersion.getUrl(), true, checkVersion.getDescription());
                updateManager.checkUpdateInfo();
            }
        });
        if (checkVersion.getUpdateType().equals("SUGGEST")) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    Intent intent = new Intent(SplashActivity.this, WXPageActivity.class);
                    intent.setData(Uri.parse("index.js"));
                    startActivity(intent);
                    finish();
                }
            });
        } else if (checkVersion.getUpdateType().equals("FORCE")) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.lgoo);
        builder.show();
    }

    /**
     * Non-cancelable dialog whose only button opens the unknown-sources settings page for this
     * package, with the result coming back under INSTALL_PERMISS_CODE.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle("安装权限");
        builder.setMessage("需要打开未知来源安装权限，请去设置中开启此权限");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(intent, INSTALL_PERMISS_CODE);
            }
        });
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.lgoo);
        installPermissionDialog = builder.create();
        installPermissionDialog.show();
    }

    /**
     * Sends the platform and installed version code. For example, with server version 12 and
     * installed 10, type SUGGEST or FORCE shows the update dialog and type NO continues after 2
     * seconds; a server version of 10 or less continues after 3 seconds, and a failed request
     * continues after 2 seconds.
     */
    public void checkVersion() {
        homeApi.checkVersion("ANDROID", Utils.getVersionCode(SplashActivity.this)).enqueue(new MyCallBack<BaseCallModel<CheckVersion>>() {
            @Override
           public void onSuccess(Response<BaseCallModel<CheckVersion>> response) {
                checkVersion = response.body().getData();
                if (checkVersion.getVersion() > Utils.getVersionCode(SplashActivity.this)) {
                    if (!checkVersion.getUpdateType().equals("NO")) {
                        setUpdate();
                    } else {

                        timer.schedule(task, 2000);
                    }
                } else {
                    timer.schedule(task, 3000);
                }

            }

            @Override
            public void onFail(String reason) {
                timer.schedule(task, 2000);
            }
        });
    }

    /**
     * Called by the dispatcher once the storage permissions are held or not needed.
     */
    void showNeedsPermission() {
        checkVersion();
    }

    /**
     * Forwarded so the dispatcher can match its own request code and pick the next callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Re-requests right away without showing any explanation to the user.
     */
    void showRationale(PermissionRequest request) {
        request.proceed();
    }


    /**
     * Asks again, so the splash keeps requesting until the user grants or chooses not to be asked
     * again.
     */
    void showPermissionDenied() {
        SplashActivityPermissionsDispatcher.showNeedsPermissionWithPermissionCheck(this);
    }


    /**
     * Permanently denied; the dialog's click comes back through onClick below.
     */
    void onNeverAsk() {
        permissionsDialog.show();
    }


    /**
     * Opens this app's details settings page; returning with code 32 reruns the permission check
     * in onActivityResult.
     */
    @Override
    public void onClick() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 32);
    }

}
