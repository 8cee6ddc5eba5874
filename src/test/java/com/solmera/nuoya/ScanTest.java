/*
 * Drives the scanning paths from a page. The page's Scanning call starts ScanActivity for a
 * result, and that activity's ZXingView decodes only pictures picked from the album, because its
 * camera yields no frames. The activity gates the camera on permission and, after a denial, offers
 * the settings screen. A code found in a picture returns to the page through the activity result,
 * and the QRCodeScan call instead hands its result back through the callback QrManager holds.
 */
package com.solmera.nuoya;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solmera.nuoya.llmw.ScanActivity;
import com.solmera.nuoya.llmw.WXPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.bertsir.zbar.QrManager;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps keep real pixels and compress to real PNG files, which the
 * decoder then reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestBase {
    private final Callback cb = new Callback();
    /**
     * JUnit makes a new instance for each test, so each test starts from a freshly opened index
     * page.
     */
    private WXPageActivity page = openPage("index.js");
    /**
     * The scan's start intent is kept so that its result can later be returned to the page as the
     * answer to that request.
     */
    private IntentForResult started;

    /**
     * Grants the camera permission only when asked, starts the scan through the page's Scanning
     * call, and requires request code 10045. It builds ScanActivity from that intent with setup(),
     * so its view has been started by the time it is returned.
     */
    private ScanActivity scan(boolean camera) {
        if (camera) {
            shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        call(page, "Scanning", "u", cb);
        started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(10045, started.requestCode);
        return Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
    }

    private void pick(ScanActivity scan, Bitmap picture) throws Exception {
        // The picture is written as a PNG file in the activity's cache directory, so a file Uri
        // can be returned as the picker's answer.
        File png = File.createTempFile("pic", ".png", scan.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tapping tv_save must open a picker for request code 2943; answering it makes
        // ScanActivity decode the file off the main thread, which is why callers wait for the
        // outcome.
        scan.findViewById(R.id.tv_save).performClick();
        IntentForResult picker = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(2943, picker.requestCode);
        shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void albumCodeReachesThePageOrToasts() throws Exception {
        ScanActivity scan = scan(true);
        ZXingView view = scan.findViewById(R.id.zxingview);
        assertTrue(view.isSpotting());
        ScanBoxView box = view.getScanBoxView();
        box.setTipText("扫");
        // Reporting dark twice must add the light hint only once, and reporting bright must
        // restore the original tip exactly.
        scan.onCameraAmbientBrightnessChanged(true);
        scan.onCameraAmbientBrightnessChanged(true);
        assertEquals("扫\n请保持光线充足", box.getTipText());
        scan.onCameraAmbientBrightnessChanged(false);
        assertEquals("扫", box.getTipText());

        // A 200×200 picture filled with -1 (opaque white) holds no code, so a toast is expected
        // and the activity stays open.
        Bitmap pic = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        pic.eraseColor(-1);
        pick(scan, pic);
        waitFor(() -> "未发现二维码/条形码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());

        // Paints a QR code for SF12 pixel by pixel, with black modules on white, into the same
        // bitmap.
        BitMatrix m = new QRCodeWriter().encode("SF12", BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                pic.setPixel(x, y, m.get(x, y) ? 0xff000000 : -1);
            }
        }
        pick(scan, pic);
        waitFor(scan::isFinishing);
        // A successful decode finishes the activity with result code 10064 and the text in the
        // code extra.
        assertEquals(10064, shadowOf(scan).getResultCode());
        Intent data = shadowOf(scan).getResultIntent();
        assertEquals("SF12", data.getStringExtra("code"));
        // The page gets that result against its original start intent, and its callback must then
        // receive SF12.
        shadowOf(page).receiveResult(started.intent, 10064, data);
        assertEquals("SF12", cb.await());
    }

    @Test
    public void deniedCameraShowsTheSettingsDialog() {
        ScanActivity scan = scan(false);
        ZXingView view = scan.findViewById(R.id.zxingview);
        // Without the permission, the activity must request it with code 12013 and must not show a
        // dialog before the answer arrives.
        assertEquals(12013, shadowOf(scan).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // -1 is PackageManager.PERMISSION_DENIED; the denial must show a dialog and leave the view
        // not spotting.
        scan.onRequestPermissionsResult(12013, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(view.isSpotting());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult settings = shadowOf(scan).getNextStartedActivityForResult();
        // The settings screen is started for request code 10132 with this app's package Uri.
        assertEquals(10132, settings.requestCode);
        assertEquals("package:com.solmera.nuoya", settings.intent.getDataString());
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted before the canceled result returns, and spotting must resume
        // anyway, so the activity has to recheck the permission instead of going by the result
        // code.
        shadowOf(scan).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(view.isSpotting());
    }

    @Test
    public void aQrScanResultReachesThePage() {
        call(page, "QRCodeScan", "{}", cb);
        // Invokes the callback that QRCodeScan handed to QrManager, as the scanner would on
        // success, and expects the page callback to receive the text.
        QrManager.getInstance().getResultCallback().onScanSuccess("hello");
        assertEquals("hello", cb.await());
    }
}
