/*
 * Tests picture uploads started from page module methods, with results fed back through
 * Robolectric's receiveResult. UploadFiles and UploadOneImg open a picker with request code 188,
 * post the picked files as multipart fileSelect parts and hand the server's body to the callback,
 * or show a toast when the upload fails. uploadIdCard opens GoogleCameraActivity with request code
 * 10023, and that activity answers with result code 10032. The page then starts a UCrop crop with
 * request code 910, whose ratio depends on the index, and uploads the cropped file.
 */
package com.solmera.nuoya;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solmera.nuoya.llmw.GoogleCameraActivity;
import com.solmera.nuoya.llmw.WXPageActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraUploadTest extends AppTestBase {
    private static final String JSON = "{\"a\":1}";

    /**
     * Writes a one-byte file in the cache folder and returns its file URI, so the upload code has
     * a real file to read.
     */
    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[1]);
        return Uri.fromFile(file);
    }

    /**
     * Also checks which request code the page started the activity with.
     */
    private static Intent started(Activity a, int requestCode) {
        Intent intent = nextStarted(a);
        assertEquals(requestCode, shadowOf(a).getNextStartedActivityForResult().requestCode);
        return intent;
    }

    /**
     * Float extras print with a decimal, giving for example "2.0:1.0".
     */
    private static String ratio(Intent c) {
        return c.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) + ":" + c.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
    }

    private static String locators(Activity a) {
        // Joins the two visibilities with a space; View.VISIBLE (0) and View.GONE (8) give "0 8".
        return a.findViewById(R.id.id_card_locator_front).getVisibility() + " "
                + a.findViewById(R.id.id_card_locator_back).getVisibility();
    }

    private static int parts(RecordedRequest r) {
        // split gives one more piece than there are matches, so two fileSelect parts give three
        // pieces and the count 2.
        return r.getBody().readUtf8().split("name=\"fileSelect\"").length - 1;
    }

    @Test
    public void uploadsPickedPictures() throws Exception {
        WXPageActivity page = openPage("index.js");
        Callback cb = new Callback();
        call(page, "UploadFiles", url("/up"), cb);
        Intent pick = started(page, 188);
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A ClipData with two items stands for a multi-select pick.
        ClipData clip = ClipData.newRawUri("", picture("a.jpg"));
        clip.addItem(new ClipData.Item(picture("b.jpg")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        server.enqueue(new MockResponse().setBody(JSON));
        shadowOf(page).receiveResult(pick, RESULT_OK, picked);
        assertEquals(JSON, cb.await());
        RecordedRequest up = server.takeRequest();
        assertEquals("POST /up 2", up.getMethod() + " " + up.getPath() + " " + parts(up));

        call(page, "UploadOneImg", url("/up"), cb);
        pick = started(page, 188);
        assertFalse(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // The server drops the connection at once, so the single-image upload fails and shows the
        // failure toast.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        shadowOf(page).receiveResult(pick, RESULT_OK, new Intent().setData(picture("a.jpg")));
        waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void idCardFromAlbumIsCroppedAndUploaded() throws Exception {
        WXPageActivity page = openPage("index.js");
        Callback cb = new Callback();
        call(page, "uploadIdCard", 1, url("/id"), cb);
        Intent open = started(page, 10023);
        assertEquals(GoogleCameraActivity.class.getName(), open.getComponent().getClassName());
        GoogleCameraActivity camera = Robolectric.buildActivity(GoogleCameraActivity.class, open).setup().get();
        // Index 1 shows only the front locator.
        assertEquals(View.VISIBLE + " " + View.GONE, locators(camera));
        camera.findViewById(R.id.iv_images).performClick();
        Intent pick = nextStarted(camera);
        Uri photo = picture("card.jpg");
        shadowOf(camera).receiveResult(pick, RESULT_OK, new Intent().setData(photo));
        assertTrue(camera.isFinishing());
        // The album pick finishes the camera screen with result code 10032, the code the page
        // answers by starting a crop.
        assertEquals(10032, shadowOf(camera).getResultCode());
        Intent back = shadowOf(camera).getResultIntent();
        // Checks the path and the index in one assertion: the photo's path followed by 1.
        assertEquals(photo.getPath() + 1, back.getStringExtra("fileString") + back.getIntExtra("index", 0));

        shadowOf(page).receiveResult(open, 10032, back);
        Intent crop = started(page, 910);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // Index 1 crops at 2:1; index 3 below crops at 2:3.
        assertEquals("2.0:1.0", ratio(crop));
        server.enqueue(new MockResponse().setBody(JSON));
        shadowOf(page).receiveResult(crop, RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, picture("c.png")));
        assertEquals(JSON, cb.await());
        RecordedRequest up = server.takeRequest();
        assertEquals("/id 1", up.getPath() + " " + parts(up));
    }

    @Test
    public void backSideOtherRatioAndBadCrop() throws Exception {
        // Index 2 shows only the back locator, and the back button finishes the screen.
        GoogleCameraActivity camera = Robolectric.buildActivity(GoogleCameraActivity.class,
                new Intent().putExtra("index", 2)).setup().get();
        assertEquals(View.GONE + " " + View.VISIBLE, locators(camera));
        camera.findViewById(R.id.iv_back_g).performClick();
        assertTrue(camera.isFinishing());

        WXPageActivity page = openPage("index.js");
        // No callback is passed, since this part checks only the crop ratio and what happens after
        // a bad crop result.
        call(page, "uploadIdCard", 3, url("/id"), null);
        Intent open = started(page, 10023);
        shadowOf(page).receiveResult(open, 10032,
                new Intent().putExtra("fileString", picture("card.jpg").getPath()).putExtra("index", 3));
        Intent crop = started(page, 910);
        assertEquals("2.0:3.0", ratio(crop));
        // An http output URI does not name a local file, so the page shows a toast and no upload
        // is made.
        shadowOf(page).receiveResult(crop, RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.parse("http://x")));
        assertEquals("图片错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }
}
