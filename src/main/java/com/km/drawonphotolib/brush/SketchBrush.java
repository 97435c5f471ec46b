/*
 * Draws a pencil-sketch stroke. Each touch move adds the exact segment plus two copies whose ends
 * are shifted by random whole-pixel offsets, one toward the upper left and one toward the lower
 * right. onTouch sends down, move and up events to startStroke, continueStroke and endStroke,
 * which all append to a single Path that is never reset. Every stroke made, including render's
 * sample, therefore stays in the path, and draw repaints them all. setWidth caps both the line
 * thickness and the random spread at 10.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import com.km.drawonphotolib.model.Placement;

public class SketchBrush implements Brush {
    private Paint paint;
    private Path path;
    /**
     * This is null until the first startStroke; continueStroke dereferences it, so startStroke
     * must come first.
     */
    private PointF lastPoint;
    private int width;
    private int alpha;
    private int color;
    /**
     * This is the largest random shift, and it is also the paint's stroke width; it ranges from 0
     * to 10.
     */
    private int jitter;
    private int spacing;

    public SketchBrush() {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startStroke(float x, float y) {
        lastPoint = new PointF(x, y);
        // The path is not reset, so a new stroke is added beside the earlier ones rather than
        // replacing them.
        path.moveTo(x, y);
    }

    // Draws the segment itself plus two randomly shifted copies for a sketched look.
    public void continueStroke(float x, float y) {
        // Each coordinate gets its own offset, so the copy is not parallel to the real segment.
        // With jitter 4, each offset is 0 to 5.
        path.moveTo((float) (lastPoint.x - randomOffset(0, jitter + 1)),
            (float) (lastPoint.y - randomOffset(0, jitter + 1)));
        path.lineTo((float) (x - randomOffset(0, jitter + 1)),
            (float) (y - randomOffset(0, jitter + 1)));
        // Calling moveTo before each lineTo keeps the three segments separate, so no connecting
        // lines appear between the copies.
        path.moveTo(lastPoint.x, lastPoint.y);
        path.lineTo(x, y);
        path.moveTo((float) (lastPoint.x + randomOffset(0, jitter + 1)),
            (float) (lastPoint.y + randomOffset(0, jitter + 1)));
        path.lineTo((float) (x + randomOffset(0, jitter + 1)),
            (float) (y + randomOffset(0, jitter + 1)));
        // Storing the unshifted point makes the next segment start from the true touch position.
        lastPoint = new PointF(x, y);
    }

    public void endStroke(float x, float y) {
        lastPoint = new PointF(x, y);
        // The line starts at the path's current point, which after a move is the end of the last
        // lower-right copy.
        path.lineTo(lastPoint.x, lastPoint.y);
    }

    public double randomOffset(int min, int max) {
        // Returns a whole number from min to max inclusive: a random value in [0,1) is multiplied
        // by the range size, floored, and offset by min. For (0, 11), the results are 0 through
        // 11.
        return Math.floor(Math.random() * (max - min + 1)) + min;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // getAction is compared unmasked, so cancel and secondary-pointer events change nothing.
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

    @Override
    public void setWidth(float value) {
        width = (int) value;

        // Values above 10 are clamped. For example, 25 gives width 25 but jitter 10, while 6.8
        // gives jitter 6.
        if (value > 10) {
            jitter = 10;
        }
        else {
            jitter = (int) value;
        }
        // The drawn thickness follows jitter, not width, so getWidth can report more than is
        // drawn.
        paint.setStrokeWidth(jitter);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        // Paint.setColor also overwrites the paint's alpha with the color's alpha byte, so call
        // setAlpha afterward.
        paint.setColor(color);
    }

    @Override
    public void setCap(Paint.Cap cap) {
        // This cap reaches the paint and replaces the ROUND cap set in the constructor.
        paint.setStrokeCap(cap);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(this.alpha);
    }

    @Override
    public void setSoftness(float softness) {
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
        return 0;
    }

    // Draws a sample stroke into a preview bitmap.
    @Override
    public Bitmap render() {
        Placement p = new Placement(35, 48, 12, 8);
        // startStroke does not clear the path, so the sample is drawn together with any strokes
        // already made. The random offsets make each render differ.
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

        // The new bitmap starts transparent, so only the path's segments are visible in the
        // preview.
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
}
