/*
 * Blurs images loaded through Picasso by passing them to BlurTool with the radius fixed at
 * construction.
 */
package com.solmera.nuoya.extend;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

    private int mRadius;

    public BlurTransformation(final int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Return early for images with non-positive radius.
        if (mRadius <= 0) {
            return source;
        }
        Bitmap blurred = source;
        try {
            blurred = BlurTool.blur(source, mRadius);
        } catch (Exception e) {
            // Keep the source bitmap when blurring fails.
        }
        // Recycle only when a new bitmap came back; after a failure the source itself is returned
        // and must stay usable.
        if (blurred != source) {
            source.recycle();
        }
        return blurred;
    }

    @Override
    public String key() {
        // Putting the radius in the key keeps cached results for different radii apart.
        return "BlurTransformation(radius=" + mRadius + ")";
    }
}
