/*
 * Checks StickerItem's placement rules on a 100 by 50 bitmap. A given top-left corner sets the
 * centre, applyPose refuses a pose that leaves under 100 px on screen and keeps the old centre,
 * and initPosition with no corner pulls a lost item back 100 px inside the screen's top right.
 */
package com.pelrario.catinphone.animalphotoframes.sprites;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.pelrario.catinphone.animalphotoframes.path.transform.PathPose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerItemTest {

    @Test
    public void posesKeepHundredPixelsOnScreenAndLostItemsComeBack() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int w = res.getDisplayMetrics().widthPixels;
        StickerItem item = new StickerItem(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), res);
        item.initPosition(res, new int[]{10, 20});
        // Centre is the corner plus half the size: 10 + 50 and 20 + 25.
        assertEquals(60, item.getCenterX(), 0);
        assertEquals(45, item.getCenterY(), 0);

        // right edge at 90: refused, the item stays
        assertFalse(item.applyPose(new PathPose(40, 200, 1, 1, 1, 0)));
        assertEquals(60, item.getCenterX(), 0);
        // At 50 the right edge lands exactly on 100, so the limit is inclusive.
        assertTrue(item.applyPose(new PathPose(50, 200, 1, 1, 1, 0)));
        assertEquals(50, item.getCenterX(), 0);

        // wholly right of and above the screen: pulled back onto the 100 px margin
        item.setState(new float[]{w + 500, -500, 1, 1, 0, w + 450, -525, w + 550, -475});
        item.initPosition(res, null);
        // w is the display width from the same resources initPosition is given.
        assertEquals(w - 100, item.getCenterX(), 0);
        assertEquals(100, item.getCenterY(), 0);
    }
}
