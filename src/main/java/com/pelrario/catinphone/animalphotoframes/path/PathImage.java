/*
 * Holds a photo placed in a frame slot. setPath stores the slot outline, centres the photo on the
 * outline's bounds and builds a region for hit tests. draw clips to the outline and paints the
 * bitmap around its centre, rotated and scaled. applyPose takes a new pose from a gesture and
 * clamps the centre to the slot bounds. setPath must run before draw, contains or applyPose, since
 * all three read the path or bounds.
 */
package com.pelrario.catinphone.animalphotoframes.path;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.pelrario.catinphone.animalphotoframes.path.transform.PathPose;

/**
 * A photo shown through the outline of a frame slot. It is centred on the slot's bounds, and
 * moves, zooms and turns with its centre kept inside those bounds.
 */
public class PathImage {
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private Path path;
    private RectF bounds;
    private Region region = new Region();
    private RectF frameRect, destRect;
    private String imagePath;
    private boolean selected;

    public PathImage(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
    }

    /** Sets the slot outline (view pixels) and centres the photo on its bounds. */
    public void setPath(Path path, RectF bounds) {
        this.path = path;
        this.bounds = bounds;
        centerX = bounds.centerX();
        centerY = bounds.centerY();
        // The clip is rounded outward: bounds of 10.4, 20.6 to 99.2, 80.1 give the region 10, 20
        // to 100, 81.
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(path);
        // Translating, rotating and then scaling, with the bitmap offset by half its size, puts
        // the bitmap's centre on the stored centre and turns and scales it about that point; the
        // angle is kept in radians.
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    public boolean contains(float x, float y) {
        // Coordinates are truncated to whole pixels before the region test.
        return region.contains((int) x, (int) y);
    }

    public void applyPose(PathPose pose) {
        // Only the centre is clamped: with bounds of 0 to 100, a pose x of 130 becomes 100, while
        // scale and angle pass unchanged.
        centerX = Math.max(bounds.left, Math.min(bounds.right, pose.getX()));
        centerY = Math.max(bounds.top, Math.min(bounds.bottom, pose.getY()));
        scaleX = pose.getScaleX();
        scaleY = pose.getScaleY();
        angle = pose.getAngle();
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

    public float getAngle() {
        return angle;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
    }

    public void setDestRect(RectF destRect) {
        this.destRect = destRect;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** A photo in a slot, never a sticker. */
    public boolean isSticker() {
        return false;
    }

    public Path getPath() {
        return path;
    }
}
