/*
 * The context must be an Activity, because the settings and install intents are started with
 * startActivityForResult on it. checkUpdateInfo either sends the user to the unknown-sources
 * setting and stops, or shows a progress dialog and starts download. download runs the request on
 * a new thread and writes update.apk in the app's downloads folder. It posts progress, success or
 * failure to the main thread, where the dialog is updated or dismissed. A finished file goes to
 * install.
 */
package com.solmera.nuoya.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.solmera.nuoya.http.DownloadApi;
import com.solmera.nuoya.inter.OnUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Downloads the new APK with a progress dialog and hands it to the system installer. The activity
 * that made it gets the installer's return under 2302, and the unknown-sources settings' return
 * under 434 when the install permission is still missing.
 */
public class UpdateManager {
    private static final int INSTALL_PERMISS_CODE = 434;
    private static final int INSTALL_CODE = 2302;
    /**
     * Must match the authority of the app's FileProvider, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.solmera.nuoya.fileProvider";

    private final Context mContext;
    private final String apkUrl;
    /**
     * When true, the dialog cannot be cancelled, so it stays until the download ends.
     */
    private final boolean keepDialog;
    private final String description;
    private ProgressDialog progressDialog;

    public UpdateManager(Context context, String apkUrl, boolean keepDialog, String description) {
        this.mContext = context;
        this.apkUrl = apkUrl;
        this.keepDialog = keepDialog;
        this.description = description;
    }

    public void checkUpdateInfo() {
        // If Utils.lacksInstallPermission reports that the permission is missing, no download
        // starts: the settings screen for this package opens and the method returns.
        if (Utils.lacksInstallPermission(mContext)) {
            Uri packageUri = Uri.parse("package:" + mContext.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            ((Activity) mContext).startActivityForResult(intent, INSTALL_PERMISS_CODE);
            return;
        }
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage(description);
        progressDialog.setCancelable(!keepDialog);
        progressDialog.show();
        download(new OnUpdateListener() {
            @Override
            public void onProgress(int total, int current, float speed) {
                // setMax is called each time because total is only known after the response.
                // contentLength gives -1 when the server sends no length.
                progressDialog.setMax(total);
                progressDialog.setProgress(current);
            }

            @Override
            public void onSucceed(File file) {
                progressDialog.dismiss();
                install(file);
            }

            @Override
            public void onFailed(String msg) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Downloads off the main thread and reports to the listener on the main thread.
     */
    private void download(final OnUpdateListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The name is fixed, so each download overwrites the previous update.apk.
        final File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        new Thread(() -> {
            try {
                Response<ResponseBody> response = RetrofitUtil.createApi(DownloadApi.class)
                        .downloadFileWithDynamicUrlSync(apkUrl).execute();
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an IOException, so it ends in onFailed just like a
                    // network error.
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                // The int cast holds only sizes below 2^31 bytes.
                final int total = (int) body.contentLength();
                long start = System.currentTimeMillis();
                int current = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        final int done = current;
                        // Speed is in KB per second: 512000 bytes after 2000 ms gives 512000 /
                        // 1024 / 2000 * 1000 = 250. Math.max avoids dividing by zero in the first
                        // millisecond.
                        final float speed = done / 1024f / Math.max(1, System.currentTimeMillis() - start) * 1000;
                        // One post per chunk of up to 8 KB; done and speed are copied into finals
                        // so the posted lambda can use them.
                        main.post(() -> listener.onProgress(total, done, speed));
                    }
                }
                // Posted after the loop, so it runs after every progress post.
                main.post(() -> listener.onSucceed(file));
            } catch (IOException e) {
                // Any IOException, whether from the request, the status check or the copy, ends in
                // onFailed.
                main.post(() -> listener.onFailed(e.getMessage()));
            }
        }).start();
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses a FileProvider content URI because newer Android refuses to hand file URIs to other
        // apps.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, AUTHORITY, file),
                "application/vnd.android.package-archive");
        // Lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) mContext).startActivityForResult(intent, INSTALL_CODE);
    }
}
