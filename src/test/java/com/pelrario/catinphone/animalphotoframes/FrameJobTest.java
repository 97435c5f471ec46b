/*
 * Robolectric tests of the photo frame editor. Setup opens the frame list, checks there are six
 * frames, picks the first and opens StickerActivityPath with it, then works out the view position
 * of that frame's first photo slot. Tapping the slot asks for storage, and a gallery result then
 * places a picture. AsyncTasks run on a paused executor, so the test decides when background work
 * and its main-looper follow-up happen. The tests cover saving and sharing the framed picture, the
 * freehand bar's done icon, saving with an empty slot, and freeing a slot by long press.
 */
package com.pelrario.catinphone.animalphotoframes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.pelrario.catinphone.R;
import com.pelrario.catinphone.animalphotoframes.data.FrameData;
import com.pelrario.catinphone.animalphotoframes.path.PathImage;
import com.pelrario.catinphone.animalphotoframes.path.StickerViewPath;
import com.pelrario.catinphone.animalphotoframes.screens.FrameSelectionsActivity;
import com.pelrario.catinphone.animalphotoframes.screens.StickerActivityPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameJobTest {
    /**
     * AsyncTasks queued on this executor wait until runAll, so background work runs only where a
     * test calls it.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private StickerActivityPath editor;
    private StickerViewPath canvas;
    private PointF slot;

    @Before
    public void openFirstFrame() {
        // This must be set before any activity is built, so that every task they start lands on
        // the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // On a device the public Pictures folder lies inside the external storage root that the
        // FileProvider shares from; the host keeps them apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        FrameSelectionsActivity frames = Robolectric.buildActivity(FrameSelectionsActivity.class).setup().get();
        GridView grid = (GridView) frames.findViewById(R.id.gridView_frames);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(frames).getNextStartedActivity();
        // The intent carries the drawable id of the chosen frame under the "frame" extra.
        assertEquals(FrameData.frameResIds[0], next.getIntExtra("frame", 0));

        editor = Robolectric.buildActivity(StickerActivityPath.class, next).setup().get();
        canvas = (StickerViewPath) editor.findViewById(R.id.sticker);
        // The first slot's point is given in frame-bitmap pixels. Scaling it by the frameBounds
        // size over the bitmap size turns it into view coordinates. For example, with a bitmap 640
        // wide drawn in bounds 320 wide, x 200 becomes 100.
        float[] position = FrameData.framePositions[0][0];
        slot = new PointF(position[0] * canvas.frameBounds.width() / canvas.getBitmap().getWidth(),
                position[1] * canvas.frameBounds.height() / canvas.getBitmap().getHeight());
    }

    private void touch(int action) {
        // A touch dispatched straight to the canvas at the slot, in the canvas's own coordinates,
        // with both event times set to now and meta state 0.
        canvas.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, slot.x, slot.y, 0));
    }

    private Intent tapAddButton() {
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        // Returns the next activity started by the tap, or null if the tap only asked for a
        // permission.
        return shadowOf(editor).getNextStartedActivity();
    }

    private void runTasks() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the add button asks for storage, then the gallery returns a red picture file. */
    private void addPhoto() throws Exception {
        // A 200 by 150 red PNG is written to the app's files folder; its path is later returned as
        // the gallery result's "path" extra.
        File picture = new File(editor.getFilesDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tapAddButton();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        // The first tap must ask for WRITE_EXTERNAL_STORAGE. Granting it on the application shadow
        // as well as reporting the result keeps later permission checks consistent with that
        // result.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // After the grant the editor must open the gallery by itself, without a second tap.
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(GalleryTabActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        background.runAll();
        // the loading task leaves the collage to the UI thread, which draws it
        assertTrue(canvas.getImages().isEmpty());
        // Idling the main looper now lets the work the loading task posted run, which fills slot
        // 0.
        runTasks();
        assertTrue(canvas.isRectFilled(0));
        PathImage inSlot = (PathImage) canvas.getImages().get(0);
        // The placed image must accept a hit at the slot point and reject one at (1, 1), near the
        // top-left corner.
        assertTrue(inSlot.contains(slot.x, slot.y));
        assertFalse(inSlot.contains(1, 1));
        // below the opening, whose bottom edge runs at y 404 of the frame picture
        assertFalse(inSlot.contains(slot.x * 320 / FrameData.framePositions[0][0][0], slot.y * 600 / FrameData.framePositions[0][0][1]));
    }

    /** A finger on the centre of the view, dispatched to the activity's window. */
    private void touchWindowAt(View view) {
        // Idling first lets any pending layout finish, so getLocationInWindow reports current
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch lands at the view's centre in window coordinates and goes through the decor
        // view. That way, whichever view lies on top at that point receives it, just as a finger
        // would.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button saveButton() {
        ViewGroup root = (ViewGroup) editor.findViewById(R.id.linearlayout_main);
        // Returns the first direct child of the main layout that is a Button.
        for (int i = 0; ; i++) {
            if (root.getChildAt(i) instanceof Button) return (Button) root.getChildAt(i);
        }
    }

    @Test
    public void photoInFrameIsSavedAndShared() throws Exception {
        addPhoto();
        touchWindowAt(saveButton());
        runTasks();
        Intent shown = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shown.getComponent().getClassName());
        File saved = new File(shown.getStringExtra("imgurl"));
        Bitmap savedPicture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture must have the same width and height as the canvas view.
        assertEquals(canvas.getWidth(), savedPicture.getWidth());
        assertEquals(canvas.getHeight(), savedPicture.getHeight());
        // legacy graphics records scaled draws instead of painting them: read the save render's record
        canvas.isSaving = true;
        String drawn = shadowOf(canvas.getFinalBitmap()).getDescription();
        assertTrue(drawn, drawn.contains("drawable/animalframe1"));
        assertFalse(drawn, drawn.contains("btn_add_normal"));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shown).setup().get();
        assertEquals(canvas.getWidth(), ((ImageView) share.findViewById(R.id.imageView_saved)).getDrawable().getIntrinsicWidth());
        share.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must be shared as a content URI whose path ends in the saved file's name.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(saved.getName()));
    }

    @Test
    public void doneIconOfTheDrawingBarIsNotCoveredBySave() throws Exception {
        addPhoto();
        // The filters click turns on freehand mode, which must show the drawing bar.
        editor.findViewById(R.id.filters).performClick();
        View topBar = editor.findViewById(R.id.layouttopBarFreeHand);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        // The done icon is tapped through the window. If the save button lay over it, a save would
        // start and show a toast or the share screen, and the test expects neither.
        touchWindowAt(editor.findViewById(R.id.imageViewDoneClick));
        runTasks();
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.right_labels).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void saveWithEmptySlotAsksForAPhoto() {
        // Saving with the slot still empty must only show the add-photo toast and must not start
        // any activity.
        editor.saveImage(null);
        runTasks();
        assertEquals(editor.getString(R.string.please_add_photo_on_frame_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void deletingThePhotoFreesTheSlot() throws Exception {
        addPhoto();
        touch(MotionEvent.ACTION_DOWN);
        // Holding the touch down for 1 ms past the long-press timeout triggers a long press on the
        // slot. Item 0 of the dialog that opens must remove the photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 1));
        touch(MotionEvent.ACTION_UP);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(canvas.isRectFilled(0));
        assertTrue(canvas.getImages().isEmpty());
        // Once the slot is free, a tap must open the gallery straight away, because the storage
        // permission is already granted.
        assertEquals(GalleryTabActivity.class.getName(), tapAddButton().getComponent().getClassName());
    }
}
