/*
 * Renders each brush type to real pixels: every icon and every stroke drawn must leave a visible
 * pixel, a one-point spark stroke must paint on each of 20 fresh brushes, and after a spark brush
 * renders its icon its own drawing must stay empty.
 */
package com.km.drawonphotolib.brush;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushTest {

    /**
     * Returns true as soon as one pixel has nonzero alpha; a fully transparent bitmap gives false.
     */
    static boolean painted(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 0) {
                return true;
            }
        }
        return false;
    }

    private static Brush brush(Class<? extends Brush> type) throws Exception {
        // newInstance needs a public no-argument constructor on each brush class.
        Brush brush = type.newInstance();
        brush.setColor(Color.BLUE);
        brush.setWidth(10);
        brush.setAlpha(255);
        return brush;
    }

    private static void touch(Brush brush, int action, float x) {
        // Down time and event time are 0 and y is always 100, so every stroke is a horizontal
        // line.
        brush.onTouch(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    @Test
    public void everyBrushRendersItsIconAndDrawsAStrokeThroughBrush() throws Exception {
        for (Class<? extends Brush> type : new Class[] {PenBrush.class, DashBrush.class, SparkBrush.class,
                GlowBrush.class, GradientBrush.class, SketchBrush.class}) {
            assertTrue(type.getSimpleName() + " icon", painted(brush(type).renderIcon()));
            Brush brush = brush(type);
            touch(brush, MotionEvent.ACTION_DOWN, 20);
            // A down at x 20 and sixteen moves from 30 to 180 in steps of 10 keep the stroke
            // inside the 200 by 200 bitmap.
            for (int x = 30; x <= 180; x += 10) {
                touch(brush, MotionEvent.ACTION_MOVE, x);
            }
            touch(brush, MotionEvent.ACTION_UP, 180);
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            brush.draw(new Canvas(bitmap));
            assertTrue(type.getSimpleName() + " stroke", painted(bitmap));
        }
    }

    @Test
    public void everySparkShowsAndIconSparksStayOffThePicture() throws Exception {
        for (int i = 0; i < 20; i++) {
            Brush brush = brush(SparkBrush.class);
            touch(brush, MotionEvent.ACTION_DOWN, 100);
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            brush.draw(new Canvas(bitmap));
            assertTrue("spark " + i, painted(bitmap));
        }
        Brush brush = brush(SparkBrush.class);
        brush.renderIcon();
        // A fresh 620 by 140 picture must stay fully transparent after draw, so what renderIcon
        // drew is not left in the brush's stroke.
        Bitmap picture = Bitmap.createBitmap(620, 140, Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(picture));
        assertFalse(painted(picture));
    }
}
