/*
 * Drives the sticker screen as a user would: it clicks its buttons, answers the activities they
 * start with prepared results or with the real text editor, and sends touch events to the sticker
 * view. The helpers share the activity and view opened before each test. answer and typeText each
 * take the next started activity, so each must follow the click that started it. The tests check
 * where new stickers land, that a two-finger gesture scales and turns a sticker, that editing text
 * keeps its pose, and that the left handle deletes it.
 */
package com.pelrario.catinphone.animalphotoframes.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.km.textartlib.TextArtLibActivity;
import com.pelrario.catinphone.R;
import com.pelrario.catinphone.animalphotoframes.data.FrameData;
import com.pelrario.catinphone.animalphotoframes.path.StickerViewPath;
import com.pelrario.catinphone.animalphotoframes.sprites.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickersOnFrameTest {
    private StickerActivityPath activity;
    private StickerViewPath view;

    @Before
    public void openFrame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivityPath.class)
                .putExtra("frame", FrameData.frameResIds[0]);
        // setup() runs create, start and resume, so the layout and its sticker view exist before
        // any test step.
        activity = Robolectric.buildActivity(StickerActivityPath.class, intent).setup().get();
        view = (StickerViewPath) activity.findViewById(R.id.sticker);
    }

    private String png(int w, int h) throws IOException {
        // Writes an empty PNG of w by h pixels; a new BufferedImage has all pixels zero, which in
        // ARGB is fully transparent.
        File file = File.createTempFile("sticker", ".png", activity.getCacheDir());
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file.getPath();
    }

    private void answer(Intent result) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call answers
        // the oldest start not yet answered.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    private void addText(int w, int h) throws IOException {
        activity.findViewById(R.id.text).performClick();
        // png runs before answer, so the file exists by the time the screen reads textimgurl; the
        // real editor is skipped.
        answer(new Intent().putExtra("textimgurl", png(w, h)));
    }

    /**
     * Answers the text editor that the last click started as a person would: it must show the
     * text {@code shown}; {@code typed} is entered and confirmed. Returns the sticker's size.
     */
    private int[] typeText(String shown, String typed) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The real editor is built from the very intent the screen sent, so whatever text the
        // screen passes in arrives as it would on a device.
        TextArtLibActivity editor = Robolectric.buildActivity(TextArtLibActivity.class, started).setup().get();
        // The test relies on the editor's layout: the form is the content view's first child, the
        // input is the form's first child and the confirm button its second.
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        EditText input = (EditText) form.getChildAt(0);
        assertEquals(shown, input.getText().toString());
        input.setText(typed);
        form.getChildAt(1).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        // The editor's own result code and intent go back to the screen, matched to the intent
        // that started the editor.
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), result);
        // The returned image's unscaled size is what tapHandle needs to find the corner handles.
        Bitmap made = BitmapFactory.decodeFile(result.getStringExtra("textimgurl"));
        return new int[]{made.getWidth(), made.getHeight()};
    }

    /** One event with a finger at each x, y pair. */
    private void touch(int action, float... xy) {
        // An odd-length xy drops its last value; pointer ids run 0 to n-1, matching the pointer
        // index packed into the POINTER_DOWN and POINTER_UP actions.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; meta and button state are 0, both
        // precisions 1, and device, edge flags, source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Selects the sticker by a tap, draws it (which lays out its handles) and taps a handle. */
    private void tapHandle(StickerItem item, int w, int h, boolean right) {
        // The first tap must select the sticker; isEmbossed is the selected state the test
        // expects.
        tap(item.getCenterX(), item.getCenterY());
        assertTrue(item.isEmbossed());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Aims 20 px outside the top right or top left corner of the scaled, unturned sticker; w /
        // 2 is integer division. For centre (300, 400), w 60, h 30 and scale 2, the right handle
        // point is (380, 350).
        float[] handle = {right ? (int) (item.getCenterX() + w / 2 * item.getScaleX()) + 20 : (int) (item.getCenterX() - w / 2 * item.getScaleX()) - 20,
                (int) (item.getCenterY() - h / 2 * item.getScaleY()) - 20};
        Matrix turn = new Matrix();
        // getRotation is in radians and setRotate takes degrees; turning about the centre moves
        // the point onto the turned sticker's corner. With a quarter turn the example point (380,
        // 350) goes to (350, 480).
        turn.setRotate((float) Math.toDegrees(item.getRotation()), item.getCenterX(), item.getCenterY());
        turn.mapPoints(handle);
        tap(handle[0], handle[1]);
    }

    @Test
    public void catalogueAndTextStickersAreAddedCentred() throws IOException {
        activity.findViewById(R.id.button3).performClick();
        // The click on button3 is answered with a StickerpathList holding one file URI of a 40 by
        // 20 image.
        answer(new Intent().putStringArrayListExtra("StickerpathList", new ArrayList<String>(Collections.singletonList("file://" + png(40, 20)))));
        addText(60, 30);

        assertEquals(2, view.getImages().size());
        for (Object image : view.getImages()) {
            // Both stickers, of different sizes, must sit within 1 px of the view's centre; the
            // int division can lose half a pixel.
            assertEquals(view.getWidth() / 2, ((StickerItem) image).getCenterX(), 1);
            assertEquals(view.getHeight() / 2, ((StickerItem) image).getCenterY(), 1);
        }
    }

    @Test
    public void editedTextStartsFromItsTextKeepsItsPoseAndLeftHandleDeletes() throws IOException {
        activity.findViewById(R.id.text).performClick();
        // Opened from the Text button, the editor must start empty.
        int[] size = typeText("", "Meow!");
        StickerItem text = (StickerItem) view.getImages().get(0);
        float x = text.getCenterX(), y = text.getCenterY();
        // the second finger doubles its distance from the first and turns a quarter round it
        touch(MotionEvent.ACTION_DOWN, x, y);
        // POINTER_DOWN with index 1 shifted in reports a second finger going down 40 px right of
        // the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 40, y);
        // Distance goes from 40 to 80, hence scale 2, and direction from 0 to 90 degrees; as y
        // grows downward, pi/2 is a clockwise quarter turn on screen.
        touch(MotionEvent.ACTION_MOVE, x, y, x, y + 80);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x, y + 80);
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(2, text.getScaleX(), 1e-3);
        assertEquals(Math.PI / 2, text.getRotation(), 1e-3);

        // The right handle reopens the editor, which must show the sticker's current text.
        tapHandle(text, size[0], size[1], true);
        size = typeText("Meow!", "Purr");
        StickerItem edited = (StickerItem) view.getImages().get(0);
        assertEquals(1, view.getImages().size());
        // Editing puts a new StickerItem in place of the old one, yet its centre, scale and turn
        // carry over.
        assertNotSame(text, edited);
        assertEquals(text.getCenterX(), edited.getCenterX(), 0);
        assertEquals(text.getCenterY(), edited.getCenterY(), 0);
        assertEquals(2, edited.getScaleX(), 1e-3);
        assertEquals(Math.PI / 2, edited.getRotation(), 1e-3);

        // size still holds the Purr image's size from the edit above.
        tapHandle(edited, size[0], size[1], true);
        typeText("Purr", "Purr");
        // The item is read again, as an edit can put a new one in its place.
        edited = (StickerItem) view.getImages().get(0);

        tapHandle(edited, size[0], size[1], false);
        // The left handle is expected to open a dialog whose first item removes the sticker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(view.getImages().isEmpty());
    }
}
