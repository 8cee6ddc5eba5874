/*
 * Tests the page's download methods: downloadImg saves an image from a URL or from a base64 data
 * URI, downLoadVideo saves a video, and downloadPdf saves a PDF under Utils.getDBDir. Outcomes are
 * read from toasts and, for images and video, from the last media scanner broadcast, whose data
 * URI points at the saved file.
 */
package com.solmera.nuoya;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.solmera.nuoya.llmw.WXPageActivity;
import com.solmera.nuoya.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest extends AppTestBase {
    private final WXPageActivity page = openPage("index.js");

    /**
     * Waits until the total toast count in this test reaches the given number, so each call passes
     * the running total.
     */
    private String download(String method, String url, int toasts) {
        call(page, method, url);
        return PageModulesTest.toast(toasts);
    }

    /** The file the media scanner was last told of. */
    private static byte[] scanned() throws Exception {
        // Only the newest broadcast is read, so this must run right after the download being
        // checked.
        List<Intent> b = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = b.get(b.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, last.getAction());
        return Files.readAllBytes(new File(last.getData().getPath()).toPath());
    }

    private static Bitmap picture() throws Exception {
        byte[] b = scanned();
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    @Test
    public void savesImagesFromUrlAndData() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG: the URL save is checked by its width of 3 and the data-URI save by its height
        // of 2.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        assertEquals("下载成功，请去相册查看", download("downloadImg", url("/a.png"), 1));
        assertEquals(3, picture().getWidth());
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        assertEquals("下载成功，请去相册查看", download("downloadImg", data, 2));
        assertEquals(2, picture().getHeight());

        // A 404 makes the URL download fail, which is the third toast.
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals("下载失败", download("downloadImg", url("/b.png"), 3));
    }

    @Test
    public void savesVideo() throws Exception {
        server.enqueue(new MockResponse().setBody("video"));
        assertEquals("下载成功，请去相册查看", download("downLoadVideo", url("/v.mp4"), 1));
        assertEquals("video", new String(scanned()));
    }

    @Test
    public void savesPdf() throws Exception {
        server.enqueue(new MockResponse().setBody("%PDF"));
        // The toast is the 保存成功： prefix followed by the path, which must be the getDBDir folder, a
        // slash, digits and .pdf.
        String path = download("downloadPdf", url("/f.pdf"), 1).substring("保存成功：".length());
        assertTrue(path.matches(java.util.regex.Pattern.quote(Utils.getDBDir(page)) + "/\\d+\\.pdf"));
        assertEquals("%PDF", new String(Files.readAllBytes(new File(path).toPath())));
    }
}
