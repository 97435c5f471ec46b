/*
 * Draws a freehand stroke as a line with a white halo. onTouch sends down, move and up events to
 * startStroke, continueStroke and endStroke, which build one smoothed Path. draw strokes that path
 * with a paint that carries a white shadow layer. The width, color and alpha setters write
 * straight into that shared paint, so their effect shows on the next draw. render replaces the
 * current path with a fixed sample curve and draws it into a new 620 by 140 bitmap, so calling it
 * discards any stroke made by touch.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import com.km.drawonphotolib.model.Placement;

public class GlowBrush implements Brush {
    private Paint paint;
    private Paint innerPaint, outerPaint, solidPaint;
    private Path path;
    /**
     * These coordinates are ints, so each stored touch position is truncated; 12.9 becomes 12.
     */
    private int lastX;
    private int lastY;
    private int spacing;
    private int strokeWidth;
    private int softness;
    private int width;
    private int alpha;
    private int color;
    private boolean preview;
    private Paint.Cap cap;

    public GlowBrush() {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        innerPaint = new Paint();
        innerPaint.setStrokeWidth(width);
        innerPaint.setAlpha(alpha);
        innerPaint.setColor(Color.WHITE);
        innerPaint.setAntiAlias(true);
        innerPaint.setDither(true);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeJoin(Paint.Join.ROUND);

        outerPaint = new Paint();
        outerPaint.setStrokeWidth(width);
        outerPaint.setAlpha(alpha);
        outerPaint.setColor(Color.WHITE);
        outerPaint.setAntiAlias(true);
        outerPaint.setDither(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeJoin(Paint.Join.ROUND);

        solidPaint = new Paint();
        solidPaint.setStrokeWidth(width);
        solidPaint.setAlpha(alpha);
        solidPaint.setColor(Color.WHITE);
        solidPaint.setAntiAlias(true);
        solidPaint.setDither(true);
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeJoin(Paint.Join.ROUND);

        innerPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.INNER));
        outerPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.OUTER));
        solidPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID));

        // The shadow has blur radius 30 and is offset 10 right and 5 down, in white. It is drawn
        // behind the stroke and gives the glow. It is set again on every draw, replacing any
        // earlier shadow on the paint.
        paint.setAntiAlias(true);
        paint.setShadowLayer(30, 10, 5, Color.WHITE);
        // The path holds only the most recent stroke, because startStroke resets it.
        canvas.drawPath(path, paint);
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Any touch clears the preview flag that render sets.
        setPreview(false);
        int x = (int) event.getX();
        int y = (int) event.getY();

        // getAction is compared unmasked, so cancel and secondary-pointer events match no case and
        // leave the path unchanged.
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            startStroke(x, y);
            break;

        case MotionEvent.ACTION_MOVE:
            continueStroke(x, y);
            break;

        case MotionEvent.ACTION_UP:
            endStroke(x, y);
            break;
        }
    }

    private void endStroke(float x, float y) {
        // The last quadTo stopped halfway toward lastX,lastY, and this straight segment carries
        // the stroke the rest of the way to that point.
        path.lineTo(lastX, lastY);
    }

    private void continueStroke(float x, float y) {
        // The previous point becomes the control point and the midpoint to the new point becomes
        // the curve's end. For example, last (35,48) and new (41,51) give control (35,48) and end
        // (38,49.5). Adding the int lastX to the float x keeps the halves fractional.
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = (int) x;
        lastY = (int) y;
    }

    private void startStroke(float x, float y) {
        // Resetting keeps the path to a single stroke; without it, every stroke would stay and be
        // redrawn.
        path.reset();
        path.moveTo(x, y);
        lastX = (int) x;
        lastY = (int) y;
    }

    @Override
    public void setWidth(float value) {
        // Both width fields get the truncated value, so 7.9 becomes 7. getWidth returns that
        // value.
        width = (int) value;
        strokeWidth = (int) value;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        // Paint.setColor also writes the color's own alpha byte into the paint, overriding an
        // earlier setAlpha, while the alpha field keeps its old value.
        paint.setColor(this.color);
    }

    @Override
    public void setCap(Paint.Cap cap) {
        setCap2(cap);
    }

    @Override
    public void setSoftness(float softness) {
        this.softness = (int) softness;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // Call this after setColor so that this alpha, rather than the color's alpha, is what the
        // paint uses.
        paint.setAlpha(alpha);
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public float getSoftness() {
        return softness;
    }

    // Draws a sample stroke into a preview bitmap.
    @Override
    public Bitmap render() {
        setPreview(true);
        Placement p = new Placement(35, 48, 12, 8);
        // startStroke resets the path, so any touch stroke is replaced by this sample. The points
        // below are smoothed exactly as touch moves are.
        startStroke(p.getX(), p.getY());

        p = new Placement(41, 51, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(65, 79, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(75, 84, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(85, 96, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(110, 96, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(140, 85, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(170, 75, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(200, 65, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(230, 55, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(260, 45, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(290, 35, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(320, 35, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(350, 45, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(370, 58, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(390, 76, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(410, 90, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(430, 90, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(460, 76, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(490, 64, 12, 8);
        continueStroke(p.getX(), p.getY());

        p = new Placement(510, 54, 12, 8);
        continueStroke(p.getX(), p.getY());

        // A fresh ARGB_8888 bitmap starts fully transparent, so only the stroke and its glow
        // appear. Because endStroke is never called, the curve ends at the midpoint before the
        // last sample point.
        Bitmap bmp = Bitmap.createBitmap(620,
            140, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        draw(canvas);

        return bmp;
    }

    @Override
    public int getSpacing() {
        return spacing;
    }

    @Override
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setCap2(Paint.Cap cap) {
        this.cap = cap;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
