/*
 * Runs a camera scanner for barcodes and QR codes and returns the first decoded text to the
 * calling activity. It also offers a gallery route for a chosen image. Camera start is gated by
 * getPermission, which runs on create, on every resume and after returning from the system
 * settings page. When access is refused, it shows one reusable dialog that leads to the app's
 * settings. The ZXingView delegate callbacks report a scan result, light changes and camera
 * errors. A successful scan sets result code 10064 with the text under "code" and closes the
 * screen. onStop stops the camera, and the next resume starts it again.
 */
package com.solmera.nuoya.llmw;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.solmera.nuoya.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

public class ScanActivity extends AppCompatActivity implements QRCodeView.Delegate {
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    int REQUEST_CODE=2943;
    /**
     * Used to build the package: Uri that opens this app's details page in system settings.
     */
    String mPackName="com.solmera.nuoya";
    ZXingView zXingView;
    TextView mTitle,mPicture;
    ImageView mback;
    /**
     * Built lazily in showPermissionDialog and then reused, so repeated denials reuse one dialog
     * instead of building another.
     */
    AlertDialog mPermissionDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initData();
        // onResume also calls getPermission right after this, so on first launch the check runs
        // twice.
        getPermission();
    }

    protected void initData() {
        zXingView = findViewById(R.id.zxingview);
        mTitle = findViewById(R.id.tv_title);
        mPicture = findViewById(R.id.tv_save);
        mback = findViewById(R.id.iv_back);
        mTitle.setText("物流扫码");
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.this.finish();
            }
        });
        mPicture.setText("相册");
        mPicture.setVisibility(View.VISIBLE);
        mPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-image picker that can also take a photo, stored through the named
                // FileProvider authority. The chosen path comes back to onActivityResult under
                // REQUEST_CODE.
                Matisse.from(ScanActivity.this)
                        .choose(MimeType.ofImage())
                        .capture(true)
                        .captureStrategy(
                                new CaptureStrategy(true, "com.solmera.nuoya.fileProvider", ""))
                        .maxSelectable(1)
                        .imageEngine(new GlideEngine())
                        .showPreview(false)
                        .showSingleMediaType(true)
                        .originalEnable(true)
                        .autoHideToolbarOnSingleTap(true)
                        .forResult(REQUEST_CODE);
            }
        });
    }

    private void getPermission() {
        // Without the permission, the system prompt asks for it; once it has been denied (the
        // rationale is true), the settings dialog appears instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 12013);
                }
            } else {
                // The delegate is set before the camera starts, so results and brightness events
                // reach this activity. Decoding is limited to the scan box, and all barcode types
                // are accepted.
                zXingView.setDelegate(this);
                zXingView.setType(BarcodeType.ALL, null);
                zXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
                zXingView.changeToScanQRCodeStyle();
                zXingView.startCamera();
                zXingView.startSpotAndShowRect();
            }
        } else {
            // Same flow as above with the other permission check. Before Android M, permissions
            // are granted at install, so this path normally starts the camera.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 12013);
                }
            } else {
                zXingView.setType(BarcodeType.ALL, null);
                zXingView.setDelegate(this);
                zXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
                zXingView.changeToScanQRCodeStyle();
                zXingView.startCamera();
                zXingView.startSpotAndShowRect();
            }
        }
    }

    private void showPermissionDialog() {
        // The dialog is not cancelable, so only its two buttons close it.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("权限 > 相机 开启权限，以正常使用示例功能")
                    .setTitle("已禁用权限，请手动开启").setCancelable(false)
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mPermissionDialog.cancel();
                            Uri packageURI = Uri.parse("package:"+mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            // Request code 10132 makes onActivityResult rerun the permission check
                            // when the user returns from settings.
                            startActivityForResult(intent,10132);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mPermissionDialog.cancel();
                }
            }).create();
        }
        mPermissionDialog.show();
    }

    @Override
    public void onStop() {
        // Releases the camera whenever the screen leaves view. onResume starts it again through
        // getPermission.
        zXingView.stopCamera();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPermission();
    }

    @Override
    public void onDestroy() {
        // Lets the scanner view free its resources before the activity is destroyed.
        zXingView.onDestroy();
        super.onDestroy();
    }

    /**
     * 处理二维码扫描成功的事件
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        // The first non-null result finishes the screen, so later detections are not delivered.
        if (result != null) {
            Intent intent = new Intent(this, WXPageActivity.class);
            intent.putExtra("code", result);
            setResult(10064, intent);
            this.finish();
        }
    }

    /**
     * 处理环境光亮度改变事件
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Example: a tip of "Align code" becomes "Align code\n请保持光线充足" when dark, and is cut back
        // at the first occurrence of that suffix when light returns. The contains checks stop the
        // suffix from being added twice.
        String tipText = zXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n请保持光线充足";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    /**
     * 处理打开相机出错事件
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        // Camera open errors are only logged. The user sees no message.
        Log.e("qrcode", "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Spotting restarts for any returning result, including a cancelled pick, before the
        // request codes are checked.
        zXingView.startSpotAndShowRect();
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                // With maxSelectable(1), the first path is the chosen image.
                String picturePath = Matisse.obtainPathResult(data).get(0);
                zXingView.decodeQRCode(picturePath);

                // The image is also decoded here on a background thread. This result is used only
                // to show the not-found toast.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return QRCodeDecoder.syncDecodeQRCode(picturePath);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // A null or empty decode shows the toast. A found code is not handled in
                        // this callback.
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(ScanActivity.this, "未发现二维码/条形码", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        }else if(requestCode==10132){
            // After returning from settings, the permission is checked again, and the camera
            // starts if access is now granted.
            getPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the request code is not 12013, or grantResults is empty, the flag stays false and the
        // camera is started.
        boolean mCheckFlag = false;
        if (12013 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // Any single denial shows the settings dialog.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    mCheckFlag = true;
                    break;
                }
            }
        }
        if (mCheckFlag) {
            showPermissionDialog();
        } else {
            zXingView.startCamera();
            zXingView.startSpotAndShowRect();
        }
    }
}
