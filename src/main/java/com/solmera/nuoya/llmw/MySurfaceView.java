/*
 * Finger drawing view. Touch events extend one Path, which is stroked onto an off-screen bitmap,
 * and after each event the whole bitmap is copied to the surface. On every size change the bitmap
 * is made again, filled white, and the old content is drawn at its top-left corner. reset and save
 * act on the bitmap, never on the surface directly.
 */
package com.solmera.nuoya.llmw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The signature board. Strokes are drawn into the view's own bitmap, which is shown on the surface
 * whenever the surface has a canvas, so that save works either way.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        getHolder().addCallback(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap old = bitmap;
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height.
        bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawColor(Color.WHITE);
        if (old != null) {
            // The old drawing is copied at the origin: a smaller new size crops it, and a larger
            // one leaves white margins.
            bitmapCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke starts a new path, so earlier strokes exist only in the bitmap.
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // The whole path since DOWN is stroked again on each move, which adds the new
                // segment joined to the earlier ones. It needs bitmapCanvas, which onSizeChanged
                // creates.
                bitmapCanvas.drawPath(path, paint);
                break;
            default:
                // Other actions, such as CANCEL, are not consumed and skip the surface redraw.
                return false;
        }
        drawToSurface();
        return true;
    }

    /** Empties the board. */
    public void reset() {
        path.reset();
        if (bitmapCanvas != null) {
            // Filling with white instead of clearing to transparent gives the saved PNG a white
            // background.
            bitmapCanvas.drawColor(Color.WHITE);
            drawToSurface();
        }
    }

    /** Writes the drawing as a PNG file and returns it. */
    public File save(Context context) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "signature_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect for PNG. The file object is returned even when
            // writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void drawToSurface() {
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        // lockCanvas is tried only on a valid surface; otherwise the drawing stays only in the
        // bitmap.
        Canvas canvas = surface != null && surface.isValid() ? holder.lockCanvas() : null;
        if (canvas != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Repaints the kept drawing when the surface comes back.
        if (bitmap != null) {
            drawToSurface();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
