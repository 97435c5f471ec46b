/*
 * Draws and edits a photo frame: the frame bitmap stretched over frameBounds, the photos clipped
 * to their slots, an add button on each unfilled slot, then the stickers and the freehand strokes.
 * The images list keeps photos at the front and stickers at the end, so one list gives the draw
 * order and, read backwards, the hit order. In freehand mode every touch feeds the current stroke.
 * Otherwise a GestureDetector turns taps and long presses into listener calls, while down and move
 * events drag, pinch-scale and twist the topmost draggable item. Undo and redo move strokes
 * between two stacks, and getFinalBitmap renders the whole view into a bitmap.
 */
package com.pelrario.catinphone.animalphotoframes.path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brush.Brush;
import com.pelrario.catinphone.animalphotoframes.data.FrameData;
import com.pelrario.catinphone.animalphotoframes.path.touch.PathTouchInfo;
import com.pelrario.catinphone.animalphotoframes.path.transform.PathPose;
import com.pelrario.catinphone.animalphotoframes.sprites.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor canvas: the frame, the photos clipped to its slots, an add button on each empty
 * slot, the stickers and the freehand strokes, drawn in that order.
 */
public class StickerViewPath extends View {

    public interface OnDrawingObjectListener {
    }

    public interface OnStickerTouchListener {
        void onStickerTouched(Object img, PathTouchInfo info);

        void showItemOptions(Object img, PathTouchInfo info, int position);

        void showDeleteDialog(Object img, PathTouchInfo info, boolean isShown);

        void onEditTextSticker(Object img, PathTouchInfo info, boolean isShown);
    }

    public interface OnFrameSelectListener {
        void onFrameSelected(int frameId, int index);
    }

    /** Where the frame is drawn: the whole screen. */
    public RectF frameBounds = new RectF();
    /**
     * While this is true, onDraw skips the add buttons, so a bitmap drawn in that state shows
     * none.
     */
    public boolean isSaving;
    private Bitmap frameBitmap;
    private Bitmap addButton;
    private int frameId;
    // rows of centre x, centre y, width, height in frame bitmap pixels
    private float[][] slots = new float[0][];
    /**
     * Holds one 0-based flag per slot; setupFrame reallocates it, and an index outside the slots
     * throws.
     */
    private boolean[] filled = new boolean[0];
    // photos first, then stickers: drawn in this order, hit tested from the end
    private List<Object> images = new ArrayList<Object>();
    /**
     * Holds stickers that were added but not yet placed; loadImages positions each one once and
     * then empties the list.
     */
    private List<StickerItem> unplaced = new ArrayList<StickerItem>();
    private List<Brush> strokes = new ArrayList<Brush>();
    /**
     * This is the redo stack: undo pushes onto it, redo pops the latest, and each new stroke
     * clears it.
     */
    private List<Brush> undone = new ArrayList<Brush>();
    private Brush brush;
    private int drawColor;
    private boolean freeHand;
    private OnStickerTouchListener tapListener;
    private OnFrameSelectListener buttonListener;
    private GestureDetector gestures;
    private Object dragged;
    /**
     * anchored means start values were captured for the current fingers; pinch means two or more
     * fingers were down at that capture.
     */
    private boolean anchored, pinch;
    /**
     * The down values are the fingers' midpoint, spread and angle at the anchor; the start values
     * are the item's centre, scales and angle at that moment.
     */
    private float downX, downY, downDistance, downAngle, startX, startY, startScaleX, startScaleY, startAngle;

    public StickerViewPath(Context context) {
        this(context, null);
    }

    public StickerViewPath(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Object item = itemAt(e.getX(), e.getY());
                // With nothing under the finger, the listener gets a null item and position -1
                // from indexOf(null).
                tapListener.showItemOptions(item, new PathTouchInfo(e.getX(), e.getY()), images.indexOf(item));
            }
        });
        // taps in quick succession (a sticker, then its handle) stay single taps
        gestures.setOnDoubleTapListener(null);
    }

    public void setupFrame(int frameId, Bitmap addButton, Point screenSize) {
        this.frameId = frameId;
        this.addButton = addButton;
        frameBounds.set(0, 0, screenSize.x, screenSize.y);
        float[][] positions = FrameData.getFramePosition(frameId);
        // frame 0 is no frame, with no slots
        slots = positions == null ? new float[0][] : positions;
        // The fresh flags are all false, so every slot of the new frame shows its add button.
        filled = new boolean[slots.length];
    }

    public void setFrameBitmap(Bitmap frameBitmap) {
        this.frameBitmap = frameBitmap;
    }

    public Bitmap getBitmap() {
        return frameBitmap;
    }

    public void setOnTapListener(OnStickerTouchListener listener) {
        tapListener = listener;
    }

    public void setOnButtonClickListener(OnFrameSelectListener listener) {
        buttonListener = listener;
    }

    public void setDrawColor(int color) {
        drawColor = color;
    }

    /** The brush that new strokes copy; its colour becomes the drawing colour. */
    public void setDrawingObject(Object brush) {
        this.brush = (Brush) brush;
        // A non-Brush object fails the cast, and the brush's colour replaces any colour set
        // before.
        drawColor = this.brush.getColor();
    }

    public void setFreHandDrawMode(boolean freeHand) {
        this.freeHand = freeHand;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
        }
        invalidate();
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
        }
        invalidate();
    }

    public void addImage(Object image) {
        if (image instanceof PathImage) {
            // Inserting photos at 0 keeps them ahead of every sticker and makes the newest photo
            // the one that loadPathImage fits.
            images.add(0, image);
        } else {
            images.add(image);
            // Stickers go last, so they draw on top and are hit first.
            unplaced.add((StickerItem) image);
        }
    }

    public void removeImage(Object image) {
        images.remove(image);
        unplaced.remove(image);
    }

    public List<Object> getImages() {
        return images;
    }

    /** Places the stickers added since the last call with their top left at topLeft (flag: unused). */
    public void loadImages(Context context, boolean flag, int[] topLeft) {
        for (StickerItem item : unplaced) {
            item.initPosition(context.getResources(), topLeft);
        }
        unplaced.clear();
        invalidate();
    }

    /** Fits the photo just added into the slot outline, centred on the outline's bounds. */
    public void loadPathImage(Context context, RectF bounds, Path outline) {
        ((PathImage) images.get(0)).setPath(outline, bounds);
    }

    public void setRectFilled(int index) {
        filled[index] = true;
    }

    public void setRectEmpty(int index) {
        filled[index] = false;
    }

    public boolean isRectFilled(int index) {
        return filled[index];
    }

    public int getNumberOfRectInFrame() {
        return slots.length;
    }

    public Bitmap getFinalBitmap() {
        // The bitmap is sized from the laid-out view; before layout the width and height are 0 and
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, null, frameBounds, null);
        }
        for (Object image : images) {
            if (image instanceof PathImage) {
                ((PathImage) image).draw(canvas);
            }
        }
        for (int i = 0; i < slots.length; i++) {
            // Add buttons need frameBitmap to be set, since addButtonRect scales by its size.
            if (!filled[i] && !isSaving) {
                canvas.drawBitmap(addButton, null, addButtonRect(i), null);
            }
        }
        for (Object image : images) {
            if (image instanceof StickerItem) {
                ((StickerItem) image).draw(canvas);
            }
        }
        for (Brush stroke : strokes) {
            stroke.draw(canvas);
        }
    }

    /** The add button centred on a slot, mapped from frame bitmap to view pixels. */
    private RectF addButtonRect(int i) {
        // Slot centres are in frame bitmap pixels: x 540 in a 1080 px bitmap, on a frame 720 px
        // wide, lands at 360. The button keeps its own pixel size around that point.
        float x = slots[i][0] * frameBounds.width() / frameBitmap.getWidth() + frameBounds.left;
        float y = slots[i][1] * frameBounds.height() / frameBitmap.getHeight() + frameBounds.top;
        return new RectF(x - addButton.getWidth() / 2f, y - addButton.getHeight() / 2f, x + addButton.getWidth() / 2f, y + addButton.getHeight() / 2f);
    }

    private Object itemAt(float x, float y) {
        // Walking backwards meets the last drawn item first: the newest sticker, then older
        // stickers, then the photos from the oldest, which draws over the newer ones, to the
        // newest.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object image = images.get(i);
            if (image instanceof StickerItem ? ((StickerItem) image).hitTest(x, y) : ((PathImage) image).contains(x, y)) {
                return image;
            }
        }
        return null;
    }

    /** Handles of the selected sticker first, then the item hit, then an empty slot's add button. */
    private void onTap(float x, float y) {
        PathTouchInfo info = new PathTouchInfo(x, y);
        for (Object image : images) {
            // Only embossed stickers respond to taps on their handles, and the first handle hit in
            // list order wins.
            if (image instanceof StickerItem && ((StickerItem) image).isEmbossed()) {
                if (((StickerItem) image).hitTestLeftHandle(x, y)) {
                    tapListener.showDeleteDialog(image, info, true);
                    return;
                }
                if (((StickerItem) image).hitTestRightHandle(x, y)) {
                    tapListener.onEditTextSticker(image, info, true);
                    return;
                }
            }
        }
        Object item = itemAt(x, y);
        // Add buttons count only when no item is hit, and the index is passed 1-based, so slot 0
        // is reported as 1.
        for (int i = 0; i < slots.length && item == null; i++) {
            if (!filled[i] && addButtonRect(i).contains(x, y)) {
                buttonListener.onFrameSelected(frameId, i + 1);
                return;
            }
        }
        // A tap on empty space reaches the listener with a null item.
        tapListener.onStickerTouched(item, info);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Freehand mode bypasses the gesture detector, so no taps, long presses or drags happen
        // while it is on.
        if (freeHand) {
            drawStroke(e);
            invalidate();
            return true;
        }
        // Every event reaches the detector first, so taps and long presses fire even on items
        // being dragged.
        gestures.onTouchEvent(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragged = itemAt(e.getX(), e.getY());
            // A sticker that is not draggable is left to taps and long presses.
            if (dragged instanceof StickerItem && !((StickerItem) dragged).isDraggable()) {
                dragged = null;
            }
        }
        if (dragged == null) {
            // The event is consumed even with nothing to drag, so the detector keeps getting the
            // rest of the gesture.
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // A new finger re-anchors from the item's current pose, so the item does not jump and
            // pinch stays in step with the finger count read in move.
            anchor(e);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // the fingers left are taken up again on the next move
            anchored = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (anchored) {
                move(e);
            } else {
                // After a finger lifts, the first move re-anchors on the fingers still down.
                anchor(e);
            }
        } else {
            dragged = null;
        }
        return true;
    }

    /** Starts a gesture from the item's pose and the fingers' midpoint, spread and angle. */
    private void anchor(MotionEvent e) {
        downX = midX(e);
        downY = midY(e);
        pinch = e.getPointerCount() > 1;
        if (pinch) {
            // Spread and angle use only the first two pointers, so a third finger changes nothing.
            downDistance = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
            downAngle = (float) Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0));
        }
        if (dragged instanceof StickerItem) {
            StickerItem item = (StickerItem) dragged;
            startX = item.getCenterX();
            startY = item.getCenterY();
            startScaleX = item.getScaleX();
            startScaleY = item.getScaleY();
            startAngle = item.getRotation();
        } else {
            PathImage item = (PathImage) dragged;
            startX = item.getCenterX();
            startY = item.getCenterY();
            startScaleX = item.getScaleX();
            startScaleY = item.getScaleY();
            startAngle = item.getAngle();
        }
        anchored = true;
    }

    /** One finger moves the item; two also scale it by their spread and turn it by their angle. */
    private void move(MotionEvent e) {
        float ratio = 1, turn = 0;
        if (pinch) {
            // Ratio and turn are relative to the anchor: a spread of 100 px that grows to 150 px
            // gives 1.5, so a start scale of 2 becomes 3; turn is the change in angle in radians.
            ratio = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0)) / downDistance;
            turn = (float) Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)) - downAngle;
        }
        // The centre moves by the midpoint's travel: a start centre of 200, 300, with the midpoint
        // going from 100, 100 to 130, 90, gives 230, 290.
        PathPose pose = new PathPose(startX + midX(e) - downX, startY + midY(e) - downY, startScaleX * ratio, startScaleX * ratio, startScaleY * ratio, startAngle + turn);
        if (dragged instanceof StickerItem) {
            ((StickerItem) dragged).applyPose(pose);
        } else {
            ((PathImage) dragged).applyPose(pose);
        }
        invalidate();
    }

    private static float midX(MotionEvent e) {
        // With two or more pointers this is the midpoint of the first two; with one it is the
        // single touch.
        return e.getPointerCount() > 1 ? (e.getX(0) + e.getX(1)) / 2 : e.getX();
    }

    private static float midY(MotionEvent e) {
        return e.getPointerCount() > 1 ? (e.getY(0) + e.getY(1)) / 2 : e.getY();
    }

    /** Each touch down starts a new stroke: a brush of the current kind with its settings. */
    private void drawStroke(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Brush stroke;
            try {
                // The stroke is a fresh instance of the template's class, which needs a public
                // no-argument constructor, and setDrawingObject must have run first.
                stroke = brush.getClass().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            // The colour comes from drawColor, which a later setDrawColor can change, while the
            // other values copy the template.
            stroke.setColor(drawColor);
            stroke.setAlpha(brush.getAlpha());
            stroke.setWidth(brush.getWidth());
            stroke.setStep(brush.getStep());
            stroke.setMode(brush.getMode());
            stroke.setSoftness(brush.getSoftness());
            strokes.add(stroke);
            // Clearing here means strokes undone before this new stroke can no longer be redone.
            undone.clear();
        }
        // The down event becomes the new stroke's first point, and later events extend the newest
        // stroke.
        strokes.get(strokes.size() - 1).onTouch(e);
    }
}
