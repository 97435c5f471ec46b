/*
 * Models one bitmap sticker with a centre, separate x and y scale, a rotation in radians, and
 * axis-aligned bounds that draw stretches the bitmap into and hitTest checks. initPosition must
 * run first, because it records the screen size, the bitmap size and the origin. Every pose change
 * then goes through tryMove, which rejects poses whose bounds lie wholly outside the screen area
 * inset by 100 pixels. The first accepted move places the item at origin at scale 1, whatever pose
 * was asked. While selected, draw adds an embossed outline and two handle discs whose rectangles,
 * mapped through the rotation, back the handle hit tests.
 */
package com.pelrario.catinphone.animalphotoframes.sprites;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.textartlib.TextArtLibTextArtView;
import com.pelrario.catinphone.animalphotoframes.path.transform.PathPose;

public class StickerItem implements Cloneable {
    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    /**
     * Radians; draw converts to degrees for the canvas.
     */
    private float rotation;
    private Paint paint;
    /**
     * Unrotated bounds of the scaled bitmap; hitTest without clipping also ignores rotation.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    /**
     * True until tryMove accepts its first move; setState clears it so a restored pose is kept.
     */
    private boolean needsPlacement;
    private int bitmapWidth;
    private int bitmapHeight;
    private int screenWidth;
    private int screenHeight;
    private boolean embossed;
    private int color;
    private int borderStyle;
    private int strokeWidth;
    private Bitmap leftHandle;
    private Bitmap rightHandle;
    /**
     * Screen-space handle areas, set only while draw lays out an embossed border of style 0; null
     * before that.
     */
    private RectF leftHandleRect;
    private RectF rightHandleRect;
    private boolean useClip;
    /**
     * While useClip is set, used instead of the bounds for hit testing, and applied as a canvas
     * clip in draw.
     */
    private RectF clipRect;
    private int alpha;
    private TextArtLibTextArtView textArtView;
    /**
     * Rebuilt on each draw to match the canvas rotation, only to map the handle areas.
     */
    private Matrix transform;

    /**
     * Extra space between the bounds and the embossed outline, added to a fixed 20 pixels.
     */
    public int padding;
    /**
     * Two-entry x, y point where the first placement puts the bitmap's top-left corner.
     */
    int[] origin;
    private int flags;
    private boolean draggable;

    public StickerItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.transform = new Matrix();
        this.alpha = 255;
        this.needsPlacement = true;
        this.color = Color.WHITE;
        this.strokeWidth = 4;
        // 32 density-independent pixels in device pixels, e.g. 96 at density 3.
        int size = (int) (32 * resources.getDisplayMetrics().density);
        this.leftHandle = handle(size, Color.RED);
        this.rightHandle = handle(size, Color.BLUE);
    }

    /** A handle is a plain disc: red on the left (delete), blue on the right (edit). */
    private static Bitmap handle(int size, int color) {
        Bitmap handle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(handle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return handle;
    }

    private void updateScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Takes the longer display side as width in landscape and as height otherwise, e.g.
        // 1080x2340 metrics give 2340x1080 in landscape.
        this.screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        this.screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public void initPosition(Resources resources, int[] origin) {
        updateScreenSize(resources);

        this.origin = origin;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();

        float x, y, scaleX, scaleY;

        if (this.needsPlacement) {
            // Random centre at least 100 pixels from each edge, and a random scale from 0.2 upward
            // by up to 0.3 times the screen-to-bitmap size ratio. These only decide whether
            // tryMove accepts, because its first placement then uses origin and scale 1.
            x = 100 + (float) (Math.random() * (this.screenWidth - 200));
            y = 100 + (float) (Math.random() * (this.screenHeight - 200));
            scaleX = scaleY = (float) (((float) Math.max(this.screenWidth, this.screenHeight) / Math.max(this.bitmapWidth, this.bitmapHeight)) * Math.random() * 0.3 + 0.2);
        } else {
            x = this.centerX;
            y = this.centerY;
            scaleX = this.scaleX;
            scaleY = this.scaleY;

            // A bounds edge wholly beyond a 100-pixel margin pulls the centre onto that margin,
            // e.g. right 40 sets x to 100, so tryMove's margin test passes on that axis.
            if (right < 100) {
                x = 100;
            } else if (left > this.screenWidth - 100) {
                x = this.screenWidth - 100;
            }

            if (bottom < 100) {
                y = 100;
            } else if (top > this.screenHeight - 100) {
                y = this.screenHeight - 100;
            }
        }
        // The current rotation is kept in both cases.
        tryMove(x, y, scaleX, scaleY, getRotation());
    }

    public boolean applyPose(PathPose pose) {
        // flag bit 2 selects separate horizontal and vertical scaling
        return tryMove(pose.getX(), pose.getY(), (this.flags & 2) != 0 ? pose.getScaleX() : pose.getScale(), (this.flags & 2) != 0 ? pose.getScaleY() : pose.getScale(), pose.getAngle());
    }

    private boolean tryMove(float x, float y, float scaleX, float scaleY, float rotation) {
        // Halving is integer division before scaling: a width of 101 at scale 2 gives a half-width
        // of 100, not 101.
        float w = this.bitmapWidth / 2 * scaleX;
        float h = this.bitmapHeight / 2 * scaleY;

        float l = x - w;
        float t = y - h;
        float r = x + w;
        float b = y + h;

        boolean moved = false;

        // Rejects bounds lying wholly left of x 100, right of width minus 100, above y 100 or
        // below height minus 100; e.g. on a 1080-wide screen a left of 990 is refused.
        if (!(l > this.screenWidth - 100 || r < 100 || t > this.screenHeight - 100 || b < 100)) {
            this.centerX = x;
            this.centerY = y;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
            this.left = l;
            this.top = t;
            this.right = r;
            this.bottom = b;
            moved = true;

            // First placement overrides position and scale but keeps the requested rotation:
            // origin (50, 80) and a 200x100 bitmap give bounds 50, 80, 250, 180 and centre 150,
            // 130.
            if (this.needsPlacement) {
                this.right = this.bitmap.getWidth();
                this.bottom = this.bitmap.getHeight();
                this.left = this.origin[0];
                this.top = this.origin[1];
                this.right = this.left + this.right;
                this.bottom = this.top + this.bottom;
                this.centerX = this.left + (this.right - this.left) / 2;
                this.centerY = this.top + (this.bottom - this.top) / 2;
                this.scaleX = 1.0f;
                this.scaleY = 1.0f;
            }

            this.needsPlacement = false;
        }

        return moved;
    }

    public boolean hitTest(float x, float y) {
        if (useClip) {
            // Coordinates are truncated to whole pixels before the clip test.
            return this.clipRect.contains((int) x, (int) y);
        } else {
            return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
        }
    }

    public boolean hitTestRightHandle(float x, float y) {
        // Stays false until draw has laid out the handles.
        return rightHandleRect == null ? false : rightHandleRect.contains((int) x, (int) y);
    }

    public boolean hitTestLeftHandle(float x, float y) {
        return leftHandleRect == null ? false : leftHandleRect.contains((int) x, (int) y);
    }

    public void draw(Canvas canvas) {
        // Save the state
        canvas.save();

        // Rotation pivots on the bounds' centre, recomputed here from the bounds.
        float centerX = (this.right + this.left) / 2;
        float centerY = (this.bottom + this.top) / 2;

        // Draw the bitmap
        if (this.bitmap == null) {
            // Without a bitmap nothing is drawn.
            canvas.restore();
        } else {
            Rect rect = new Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);

            if (useClip) {
                canvas.clipRect(clipRect);
            }

            // Rotate
            canvas.translate(centerX, centerY);
            // Radians to degrees, e.g. pi/2 becomes 90.
            canvas.rotate(this.rotation * 180.0f / (float) Math.PI);
            canvas.translate(-centerX, -centerY);

            this.transform.reset();
            // Pre-multiplying in this order gives translate, rotate, translate back: the same
            // mapping as the canvas calls above.
            this.transform.preTranslate(centerX, centerY);
            this.transform.preRotate(this.rotation * 180.0f / (float) Math.PI);
            this.transform.preTranslate(-centerX, -centerY);

            Paint borderPaint;
            Path outlinePath;
            if (isEmbossed()) {
                borderPaint = new Paint();
                borderPaint.setColor(color);
                borderPaint.setMaskFilter(new EmbossMaskFilter(new float[]{0.0f, 1.0f, 0.5f}, 0.8f, 3.0f, 3.0f));
                borderPaint.setStrokeWidth(strokeWidth);
                borderPaint.setStyle(Paint.Style.STROKE);

                outlinePath = new Path();

                switch (borderStyle) {
                    case 0:

                        // The outline sits padding plus 20 pixels outside the bounds on every
                        // side.
                        Rect outlineRect = new Rect((int) this.left - padding - 20, (int) this.top - padding - 20, (int) this.right + padding + 20, (int) this.bottom + padding + 20);
                        canvas.drawRect(outlineRect, borderPaint);

                        if (this.leftHandle != null) {
                            // A square of the handle's width centred on the outline's top-left
                            // corner; the right handle below uses the top-right corner.
                            this.leftHandleRect = new RectF(outlineRect.left - leftHandle.getWidth() / 2, outlineRect.top - leftHandle.getWidth() / 2, outlineRect.left + leftHandle.getWidth() / 2, outlineRect.top + leftHandle.getWidth() / 2);
                            canvas.drawBitmap(this.leftHandle, null, this.leftHandleRect, null);
                            // Drawn in unrotated coordinates, since the canvas itself rotates. The
                            // stored rect is then mapped to the bounding box of its rotated
                            // position for hit tests.
                            this.transform.mapRect(this.leftHandleRect);
                        }

                        if (this.rightHandle != null) {
                            this.rightHandleRect = new RectF(outlineRect.right - rightHandle.getWidth() / 2, outlineRect.top - rightHandle.getWidth() / 2, outlineRect.right + rightHandle.getWidth() / 2, outlineRect.top + rightHandle.getWidth() / 2);
                            canvas.drawBitmap(this.rightHandle, null, this.rightHandleRect, null);
                            this.transform.mapRect(this.rightHandleRect);
                        }

                        break;

                    default:
                        break;
                }

                if (borderStyle != 0) {
                    canvas.drawPath(outlinePath, borderPaint);
                }
            }

            // Alpha starts at 255, fully opaque.
            this.paint.setAlpha(this.alpha);
            canvas.drawBitmap(this.bitmap, null, rect, this.paint);

            // Restore the state
            canvas.restore();
        }
    }

    public boolean isEmbossed() {
        return embossed;
    }

    public void setEmbossed(boolean embossed) {
        this.embossed = embossed;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public int getAlpha() {
        return alpha;
    }

    public TextArtLibTextArtView getTextArtView() {
        return textArtView;
    }

    public void setTextArtView(TextArtLibTextArtView textArtView) {
        this.textArtView = textArtView;
    }

    /** A selected item shows its embossed border and its two handles. */
    public void setSelected(boolean selected) {
        // Selection and emboss are one flag, so isEmbossed reports selection.
        setEmbossed(selected);
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** The pose: centre, scale, rotation and the bounds it gave. */
    public float[] getState() {
        // Order matches what setState reads.
        return new float[]{centerX, centerY, scaleX, scaleY, rotation, left, top, right, bottom};
    }

    /** Takes over a pose, which initPosition then keeps instead of placing the item anew. */
    public void setState(float[] state) {
        // Needs at least nine entries, in getState's order.
        centerX = state[0];
        centerY = state[1];
        scaleX = state[2];
        scaleY = state[3];
        rotation = state[4];
        left = state[5];
        top = state[6];
        right = state[7];
        bottom = state[8];
        needsPlacement = false;
    }
}
