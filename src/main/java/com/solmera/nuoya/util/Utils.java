/*
 * Static helpers for the rest of the app: reading this app's own version, checking whether package
 * installs are allowed, reporting the active network type, reading a stream into bytes and
 * decoding bytes to a bitmap, writing a downloaded stream to a file, naming the app's document and
 * picture folders, and turning a file or content URI into a path. No method keeps state between
 * calls, and only the two version getters share the private package lookup.
 */
package com.solmera.nuoya.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Gives 0 rather than failing when the package lookup returns null.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Gives an empty string when the package lookup returns null.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up this app's own package with no extra flags; a NameNotFoundException becomes null,
     * which both version getters turn into their defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True while the app may not install packages yet (API 26+ asks the user for it).
     */
    public static boolean lacksInstallPermission(Context context) {
        // Below API 26 this is false, and canRequestPackageInstalls is only reached on 26 and up,
        // where that method exists.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * The active connection's type (ConnectivityManager.TYPE_*), or -1 when there is none.
     */
    public static int getConnectedType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when nothing is connected; that case and a network that
        // is not available both fall through to -1.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return info.getType();
        }
        return -1;
    }

    public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads 8 KB at a time until read returns -1, and leaves the stream open for the caller. A
        // 20,000-byte stream takes reads of 8192, 8192 and 3616 bytes and then one more that
        // returns -1.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // Null bytes give a null bitmap instead of an exception; null options select the plain
        // decode.
        if (bytes == null) {
            return null;
        }
        if (opts != null) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes a downloaded video to a new file in the public movies folder.
     */
    public static File getFileFromServer(InputStream is) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The file is named by the current time in milliseconds plus .mp4, and
        // FileUtil.writeStream fills it from the stream.
        File file = new File(dir, System.currentTimeMillis() + ".mp4");
        FileUtil.writeStream(is, file);
        return file;
    }

    /**
     * The folder that saved PDFs go to.
     */
    public static String getDBDir(Context context) {
        // Both folder getters use the app's own external files area under the standard documents
        // or pictures subfolder, not a shared public folder.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
    }

    /**
     * The folder that taken and cropped pictures go to.
     */
    public static String getPicDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    /**
     * The file path behind a file or content URI; null for any other.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A file URI already carries the path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For a content URI the path is the media DATA column of the first row; a null cursor
            // or an empty result falls through to null, and try-with-resources closes the cursor
            // on every way out.
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return null;
    }
}
