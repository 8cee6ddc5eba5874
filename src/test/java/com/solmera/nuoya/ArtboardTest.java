/*
 * Tests the signature board opened by the drawFunc and drawRegisteredFunc module methods: the
 * board is opened from a page, a stroke is drawn with touch events, and buttons are pressed by
 * their text. With type "1" the board uploads a PNG as multipart to the server and hands the
 * server's JSON to the page callback, and a failed upload shows a toast and leaves the board open.
 * With type "2" it hands back the path of a saved PNG without any request, and 清除 empties the
 * image.
 */
package com.solmera.nuoya;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.solmera.nuoya.llmw.ArtboardActivity;
import com.solmera.nuoya.llmw.WXPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode gives the drawn and decoded bitmaps real pixels for dark() to count.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtboardTest extends AppTestBase {
    private final Callback cb = new Callback();
    private ArtboardActivity board;

    /**
     * Calls the module with token "tok" and the shared callback, then builds the activity the page
     * started so the test can drive the board itself.
     */
    private Intent open(String method) {
        WXPageActivity page = openPage("index.js");
        call(page, method, "tok", cb);
        Intent started = nextStarted(page);
        board = Robolectric.buildActivity(ArtboardActivity.class, started).setup().get();
        return started;
    }

    private void draw() {
        View v = board.findViewById(R.id.mysurfaceView);
        int[] xy = {10, 10, 60, 40, 120, 90};
        for (int i = 0; i < 3; i++) {
            // Action codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP, so this is one
            // stroke through (10,10), (60,40) and (120,90).
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i == 1 ? 2 : 1, xy[2 * i], xy[2 * i + 1], 0));
        }
    }

    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        board.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Uses the first view with matching text and fails if it has no click listener.
        assertTrue(found.get(0).performClick());
    }

    /** Number of dark pixels in the PNG saved at the path the callback got. */
    private int dark(int i) throws Exception {
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream((String) cb.results.get(i)));
        int n = 0;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                // The low byte of the ARGB pixel is blue; a value under 128 counts as dark, so a
                // white pixel, with blue 255, does not count.
                n += (png.getPixel(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void drawFuncUploadsTheSignatureAndHandsBackTheServersJson() throws Exception {
        Intent started = open("drawFunc");
        assertEquals(ArtboardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tok", started.getStringExtra("token"));
        assertEquals("1", started.getStringExtra("type"));
        // Queued before the click so the upload finds a response waiting.
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        draw();
        click("保存");
        // takeRequest blocks until the upload arrives.
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("/noah-api//user/agreement/signature", req.getPath());
        assertEquals("tok", req.getHeader("token"));
        assertTrue(req.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = req.getBody().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"file\"; filename=\"signature_"));
        assertTrue(body.contains("\u0089PNG"));
        assertEquals("{\"code\":200}", cb.await());
        assertTrue(board.isFinishing());
    }

    @Test
    public void aFailedUploadToastsAndTheBoardStaysUntilBack() throws Exception {
        open("drawFunc");
        // The first upload gets a 500 and the second, after shutdown, cannot connect; both must
        // show the same toast, keep the board open and leave the callback empty.
        server.enqueue(new MockResponse().setResponseCode(500));
        draw();
        click("保存");
        waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(board.isFinishing());
        ShadowToast.reset();
        server.shutdown();
        click("保存");
        waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(board.isFinishing());
        assertTrue(cb.results.isEmpty());
        click("返回");
        assertTrue(board.isFinishing());
    }

    @Test
    public void drawRegisteredFuncHandsBackTheSavedStrokesAndClearEmptiesTheBoard() throws Exception {
        assertEquals("2", open("drawRegisteredFunc").getStringExtra("type"));
        draw();
        click("保存");
        assertTrue(board.isFinishing());
        // More than 20 dark pixels means the stroke was saved; after 清除 the second saved image has
        // none, and neither save sent a request.
        assertTrue(dark(0) > 20);
        click("清除");
        click("保存");
        assertEquals(0, dark(1));
        assertEquals(0, server.getRequestCount());
    }
}
