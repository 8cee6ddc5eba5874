/*
 * Checks BlurTransformation and AppPreferences. The blur must return a new bitmap of the same
 * size, recycle the source, leave a radius-0 input as it is and put the radius in its key. The
 * preferences must find values whatever the case of the key and return the given default when a
 * key is absent.
 */
package com.solmera.nuoya;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solmera.nuoya.extend.BlurTransformation;
import com.solmera.nuoya.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurPrefsTest {

    @Test
    public void blurSoftensAnEdgeAndRecyclesTheSource() {
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        // For i from 0 to 199, x = 10 + i % 10 and y = i / 10, which whitens columns 10 to 19 in
        // rows 0 to 19 and leaves the left half black.
        for (int i = 0; i < 200; i++) {
            source.setPixel(10 + i % 10, i / 10, Color.WHITE);
        }
        Bitmap blurred = new BlurTransformation(3).transform(source);
        assertNotSame(source, blurred);
        assertTrue(source.isRecycled());
        assertEquals(20, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        // Columns 8 to 11 lie on either side of the edge between 9 and 10, so a radius-3 blur must
        // make each strictly grey, while columns 0 and 19 stay pure black and white.
        for (int x = 8; x <= 11; x++) {
            int grey = Color.red(blurred.getPixel(x, 5));
            assertTrue(grey > 0 && grey < 255);
        }
        assertEquals(Color.BLACK, blurred.getPixel(0, 5));
        assertEquals(Color.WHITE, blurred.getPixel(19, 5));

        Bitmap kept = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Radius 0 must return the very same bitmap and must not recycle it, since the caller
        // still holds it.
        assertSame(kept, new BlurTransformation(0).transform(kept));
        assertFalse(kept.isRecycled());
        assertTrue(new BlurTransformation(3).key().contains("3"));
        assertNotEquals(new BlurTransformation(3).key(), new BlurTransformation(4).key());
    }

    @Test
    public void preferencesIgnoreKeyCaseAndGiveDefaults() {
        AppPreferences p = new AppPreferences();
        p.set("UserName", "ann");
        p.set("Flag", true);
        p.set("Count", 7);
        p.set("Rate", 1.5);
        assertEquals("ann", p.getString("USERNAME", null));
        // getAll holds keys in lower case, as the lookup of "username" shows.
        assertEquals("ann", p.getAll().get("username"));
        assertTrue(p.getBoolean("flag", false));
        assertEquals(7, p.getInteger("COUNT", 0));
        assertEquals(1.5, p.getDouble("rate", 0), 0);
        assertTrue(p.contains("userNAME"));
        assertFalse(p.contains("none"));
        // Each getter returns its default when the key is absent.
        assertEquals("d", p.getString("none", "d"));
        assertTrue(p.getBoolean("none", true));
        assertEquals(3, p.getInteger("none", 3));
        assertEquals(2.5, p.getDouble("none", 2.5), 0);
    }
}
