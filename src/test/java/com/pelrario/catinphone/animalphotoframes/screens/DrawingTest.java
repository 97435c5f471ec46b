/*
 * Native-graphics Robolectric test of freehand drawing in the frame editor. openPanel opens the
 * editor on the first frame and turns freehand mode on. stroke drags a horizontal line at y 120
 * from x 40 to x 200, and pixel reads the final bitmap at (120, 120), a point on that line. The
 * test picks a colour and a brush, checks undo and redo by that pixel, closes the panel, then
 * opens a new editor to check the chosen colour is kept.
 */
package com.pelrario.catinphone.animalphotoframes.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pelrario.catinphone.R;
import com.pelrario.catinphone.animalphotoframes.data.FrameData;
import com.pelrario.catinphone.animalphotoframes.path.StickerViewPath;
import com.pelrario.catinphone.animalphotoframes.sprites.ColorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    private StickerActivityPath editor;
    private StickerViewPath canvas;

    /** Opens the editor on the first frame and turns freehand mode on, which opens the panel. */
    private ViewGroup openPanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivityPath.class)
                .putExtra("frame", FrameData.frameResIds[0]);
        editor = Robolectric.buildActivity(StickerActivityPath.class, intent).setup().get();
        canvas = (StickerViewPath) editor.findViewById(R.id.sticker);
        editor.findViewById(R.id.filters).performClick();
        // The panel is the first child of colorRelative. The test uses its child 0 as the row of
        // colour swatches, child 2 as the row of brushes and child 3 as the close control.
        return (ViewGroup) ((ViewGroup) editor.findViewById(R.id.colorRelative)).getChildAt(0);
    }

    private void stroke() {
        // Every event has time 0, and moves go in 10-pixel steps, so the line covers x 120, where
        // pixel() reads.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 120, 0));
        for (int x = 50; x <= 200; x += 10) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 120, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 120, 0));
    }

    private int pixel() {
        // This reads the rendered final bitmap rather than the view, so it sees what a save would
        // contain.
        return canvas.getFinalBitmap().getPixel(120, 120);
    }

    @Test
    public void chosenBrushDrawsUndoRedoAndTheColourPersists() {
        ViewGroup panel = openPanel();
        int before = pixel();
        assertNotEquals(Color.MAGENTA, before);
        ((ViewGroup) panel.getChildAt(0)).getChildAt(7).performClick();
        assertEquals(Color.MAGENTA, ColorHelper.getColor(editor));
        ((ViewGroup) panel.getChildAt(2)).getChildAt(0).performClick();
        stroke();
        assertEquals(Color.MAGENTA, pixel());
        editor.findViewById(R.id.imageViewUndoClick).performClick();
        // Undo must restore the pixel value read before any stroke, and redo must bring the
        // magenta back.
        assertEquals(before, pixel());
        editor.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals(Color.MAGENTA, pixel());
        panel.getChildAt(3).performClick();
        // Clicking child 3 must close the panel, leaving colorRelative with no children.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.colorRelative)).getChildCount());

        // A new editor in the same application must draw in magenta without a colour being picked
        // again, so the choice outlives the activity.
        openPanel();
        stroke();
        assertEquals(Color.MAGENTA, pixel());
    }
}
