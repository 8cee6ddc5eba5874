/*
 * Camera2 capture screen. onResume starts a background HandlerThread and opens the first
 * back-facing camera once the TextureView has a surface. One session is built with two outputs:
 * the preview surface and a JPEG ImageReader. A shutter press sends one still capture. The image
 * arrives on the camera thread in savePicture, is written to a file and is handed back on the UI
 * thread. Picking from the album returns the first chosen path instead. onPause closes the
 * session, device and reader and then stops the thread, so every resume rebuilds all of it.
 */
package com.solmera.nuoya.llmw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solmera.nuoya.R;
import com.solmera.nuoya.util.CompareSizesByArea;
import com.solmera.nuoya.util.Utils;
import com.solmera.nuoya.view.AutoTextureView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Takes an ID card picture with the back camera, or picks one from the album, and returns it as
 * "fileString" with result 10032, together with the "index" it was opened for (1 front, 2 back).
 */
public class GoogleCameraActivity extends AppCompatActivity {
    /**
     * Passed to setResult instead of RESULT_OK, so callers must match this value to read the
     * result.
     */
    private static final int RESULT_PICTURE = 10032;
    /**
     * Request code for the album picker, checked in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 2944;
    /**
     * Request code for the camera permission prompt; only a grant reopens the camera.
     */
    private static final int REQUEST_CAMERA = 12014;

    @BindView(R.id.textureView_g)
    AutoTextureView mTextureView;
    @BindView(R.id.iv_flash)
    ImageView ivFlash;
    @BindView(R.id.homecamera_bottom_relative2)
    RelativeLayout mLayoutCapture;
    @BindView(R.id.img_camera_g)
    ImageView ivCameraVideo;
    @BindView(R.id.id_card_locator_back)
    ImageView mLocatorBack;
    @BindView(R.id.id_card_locator_front)
    ImageView mLocatorFront;

    /**
     * 1 shows the front locator, 2 the back locator, and any other value shows neither; the value
     * is sent back unchanged in the result.
     */
    private int index;
    /**
     * Torch state that setFlash applies to both the preview request and the still request.
     */
    private boolean flashOn;
    /**
     * Created in onResume and quit in onPause; camera callbacks, preview requests and image saving
     * all run on it.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    /**
     * Set in onOpened and cleared on close, disconnect or error; takePicture does nothing while it
     * is null.
     */
    private CameraDevice cameraDevice;
    /**
     * Null until the session is configured; startPreview and takePicture return early until then.
     */
    private CameraCaptureSession captureSession;
    /**
     * Kept so that the flash toggle can change it and resend the repeating preview request.
     */
    private CaptureRequest.Builder previewBuilder;
    /**
     * JPEG sink that holds at most two images; its listener runs savePicture.
     */
    private ImageReader imageReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_camera);
        ButterKnife.bind(this);
        // With no extra the default is 0, which hides both locator frames.
        index = getIntent().getIntExtra("index", 0);
        mLocatorFront.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        mLocatorBack.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on each resume because onPause quits the old one, and a quit
        // HandlerThread cannot be started again.
        cameraThread = new HandlerThread("camera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // When the surface already exists, no available callback will come, so the camera is
        // opened directly.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera(width, height);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // The camera objects are closed before the thread quits because their callbacks are posted
        // to that thread; quitSafely still runs messages that are already due.
        closeCamera();
        cameraThread.quitSafely();
        super.onPause();
    }

    @OnClick({R.id.iv_flash, R.id.img_camera_g, R.id.iv_back_g, R.id.iv_images})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_flash:
                // Before the session exists only the icon changes; onConfigured applies the state
                // later through setFlash.
                flashOn = !flashOn;
                ivFlash.setSelected(flashOn);
                if (previewBuilder != null) {
                    setFlash(previewBuilder);
                    // Resending the repeating request is what makes the torch change take effect.
                    startPreview();
                }
                break;
            case R.id.img_camera_g:
                takePicture();
                break;
            case R.id.iv_back_g:
                finish();
                break;
            case R.id.iv_images:
                // Picker limited to one image; its result comes back to onActivityResult under
                // REQUEST_ALBUM.
                Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .maxSelectable(1)
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_ALBUM);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            List<String> paths = Matisse.obtainPathResult(data);
            // Only the first path is used; an empty list leaves the screen open.
            if (!paths.isEmpty()) {
                returnPicture(paths.get(0));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera reopens only on a grant with the surface ready; a denial leaves the preview
        // closed.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    private void returnPicture(String path) {
        Intent intent = new Intent();
        intent.putExtra("fileString", path);
        intent.putExtra("index", index);
        // index is sent back so that the caller knows which side of the card the picture shows.
        setResult(RESULT_PICTURE, intent);
        finish();
    }

    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        // Without the permission, opening waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Skips front and external cameras and any camera with no stream map. If no camera
                // qualifies, nothing opens and no error is shown.
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK || map == null) {
                    continue;
                }
                // The still size is the largest JPEG output according to CompareSizesByArea.
                Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new CompareSizesByArea());
                imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
                // Images are handled on the camera thread, not on the UI thread.
                imageReader.setOnImageAvailableListener(this::savePicture, cameraHandler);
                final Size previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                // Height is passed first, matching the turned comparison in choosePreviewSize.
                mTextureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        cameraDevice = camera;
                        createPreviewSession(previewSize);
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        camera.close();
                        cameraDevice = null;
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        camera.close();
                        cameraDevice = null;
                    }
                }, cameraHandler);
                // Only the first matching back camera is opened.
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The smallest size that covers the view (its sides swapped, the sensor lies landscape), else
     * the largest there is.
     */
    private static Size choosePreviewSize(Size[] choices, int viewWidth, int viewHeight) {
        List<Size> bigEnough = new ArrayList<>();
        for (Size option : choices) {
            // Example: a 1080x1920 view accepts a 1920x1080 option but not 1280x720.
            if (option.getWidth() >= viewHeight && option.getHeight() >= viewWidth) {
                bigEnough.add(option);
            }
        }
        if (!bigEnough.isEmpty()) {
            // The smallest fitting option keeps the preview buffer no bigger than the view needs.
            return Collections.min(bigEnough, new CompareSizesByArea());
        }
        // When no option covers the view, the largest one is used instead.
        return Collections.max(Arrays.asList(choices), new CompareSizesByArea());
    }

    private void createPreviewSession(Size previewSize) {
        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // The texture buffer is set to the chosen size so the camera streams frames at that
            // size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            // The preview request targets only the screen surface; stills go to the reader through
            // their own request.
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(surface);
            // Both surfaces must be declared when the session is created, or a later still request
            // that targets the reader would be rejected.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // Runs on the camera thread; from this point takePicture and
                            // startPreview can act.
                            captureSession = session;
                            setFlash(previewBuilder);
                            startPreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void setFlash(CaptureRequest.Builder builder) {
        // Every request built here gets continuous-picture autofocus along with the flash setting,
        // so preview and stills match.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        // TORCH keeps the light on steadily instead of firing it once.
        builder.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
    }

    private void startPreview() {
        // Guards against the flash toggle arriving before the session is configured.
        if (captureSession == null) {
            return;
        }
        try {
            // A new repeating request replaces the earlier one, so the rebuilt builder takes
            // effect at once.
            captureSession.setRepeatingRequest(previewBuilder.build(), null, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        if (cameraDevice == null || captureSession == null) {
            return;
        }
        try {
            // Each shot uses a fresh still template that targets only the reader, so the preview
            // gets no frame from this capture.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            setFlash(builder);
            // The image arrives later in savePicture through the reader's listener.
            captureSession.capture(builder.build(), null, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Saves the taken JPEG under Utils.getPicDir and returns it. */
    private void savePicture(ImageReader reader) {
        // The file name is the current time in milliseconds.
        final File file = new File(Utils.getPicDir(this), System.currentTimeMillis() + ".jpg");
        // Closing the Image frees its slot in the reader, which holds at most two images.
        try (Image image = reader.acquireNextImage(); OutputStream out = new FileOutputStream(file)) {
            // A JPEG image has one plane, which holds the compressed bytes.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            // When writing fails, no result is returned and the screen stays open.
            return;
        }
        // This runs on the camera thread, so returning the result is posted to the UI thread.
        runOnUiThread(() -> returnPicture(file.getPath()));
    }

    private void closeCamera() {
        // Closes the session, then the device, then the reader, and nulls each one so that null
        // checks hold and a later resume starts fresh.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
