/*
 * Draws a freehand stroke colored by a horizontal, mirrored band pattern that alternates the brush
 * color with red, yellow, green, blue and magenta. onTouch sends down, move and up events to
 * startStroke, continueStroke and endStroke, which build one smoothed Path. On every call, draw
 * builds a new gradient shader from the current color and width and strokes the path with it.
 * setWidth sets both the stroke thickness and the length of one gradient run. render replaces the
 * path with a fixed sample curve and returns it drawn on a 620 by 140 bitmap.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import com.km.drawonphotolib.model.Placement;

public class GradientBrush implements Brush {
    private Path path;
    private Paint paint;
    /**
     * This is the number of pixels covered by one pass through all eleven colors before MIRROR
     * reflects the pattern. It always equals the last width set.
     */
    private int gradientLength;
    private float lastX;
    private float lastY;
    private int spacing;
    private int strokeWidth;
    private boolean preview;
    private int color;
    private int alpha;

    public GradientBrush() {
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        // The colors are rebuilt on each draw, so a new brush color shows on the next frame.
        int[] gradientColors = gradientColors();

        // Eleven colors with null positions are spaced evenly in ten steps over gradientLength;
        // with width 20, each step is 2 px. MIRROR runs the sequence back and forth beyond that
        // length instead of holding the end color.
        Shader linearGradient = new LinearGradient(0, 0, 0, this.gradientLength,
                gradientColors, null, Shader.TileMode.MIRROR);

        Matrix matrix = new Matrix();
        // A 90 degree rotation about the origin turns the vertical run from (0,0) to
        // (0,gradientLength) into a horizontal one, so the bands change along x and stay constant
        // along y.
        matrix.setRotate(90);
        linearGradient.setLocalMatrix(matrix);

        // The shader takes the place of the paint's solid color when the stroke is filled.
        paint.setShader(linearGradient);
        canvas.drawPath(path, paint);
    }

    // The brush color alternates with the rainbow colors.
    private int[] gradientColors() {
        // The brush color sits at both ends of the array, so each point where MIRROR reflects the
        // pattern shows the brush color.
        return new int[] { color, Color.RED, color, Color.YELLOW, color,
                Color.GREEN, color, Color.BLUE, color, Color.MAGENTA, color };
    }

    @Override
    public void onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // getAction is compared unmasked, so cancel and secondary-pointer events match no case and
        // change nothing.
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
        // The last quadTo stopped halfway toward lastX,lastY, and this straight segment completes
        // the stroke to that point.
        path.lineTo(lastX, lastY);
    }

    private void continueStroke(float x, float y) {
        // The previous point is the control point and the midpoint is the curve's end. For
        // example, last (35,48) and new (41,51) give end (38,49.5), and lastX/lastY then become
        // (41,51).
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;
    }

    private void startStroke(float x, float y) {
        // Clearing the path first means only the current stroke is ever drawn.
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void setWidth(float value) {
        // The value is truncated, so 12.6 gives 12 for both the gradient length and the stroke
        // width.
        this.gradientLength = (int) value;
        strokeWidth = (int) value;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        // Paint.setColor also replaces the paint's alpha with the color's alpha byte, so call
        // setAlpha afterward if a separate alpha is wanted.
        paint.setColor(color);
    }

    @Override
    public void setCap(Paint.Cap cap) {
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
        return this.gradientLength;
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
        setPreview(true);
        Placement p = new Placement(35, 48, 12, 8);
        // startStroke resets the path, so this sample replaces any stroke made by touch.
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

        // The new bitmap starts transparent. Because endStroke is not called, the curve stops at
        // the midpoint before the last sample point.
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

    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
