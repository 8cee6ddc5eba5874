/*
 * Writes bitmaps and HTTP bodies to files. saveMaterialBitmap names its JPEG after the current
 * time in milliseconds. writeResponseBodyToDisk streams a body through writeStream, which creates
 * the parent folders and copies the data in 8 KB chunks. Failures are only printed: the bitmap
 * method still returns its file, while the body method returns null.
 */
package com.solmera.nuoya.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileUtil {

    /**
     * Saves the picture as a JPEG in the public pictures folder, where the album finds it.
     */
    public static File saveMaterialBitmap(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The return value of mkdirs is ignored; when the folder already exists it returns false
        // and nothing changes.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Writes the body to the path; null when writing fails.
     */
    public static File writeResponseBodyToDisk(ResponseBody body, String path) {
        File file = new File(path);
        // try-with-resources closes the body's stream whether or not the copy succeeds.
        try (InputStream in = body.byteStream()) {
            writeStream(in, file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void writeStream(InputStream in, File file) throws IOException {
        // getParentFile is null for a bare file name, so the path must include a folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of stream, and writing n bytes rather than the whole
            // buffer keeps the last, shorter chunk exact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
