package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A drawing tool of the colour and brush panel. The brushes come in two shapes (icon, size and
 * step; or render, width and spacing); each name defaults to its twin so that every brush works
 * through this one type. A brush without softness or mode keeps the defaults.
 */
public interface Brush {

    void draw(Canvas canvas);

    void onTouch(MotionEvent event);

    void setWidth(float width);

    void setColor(int color);

    int getColor();

    void setAlpha(int alpha);

    int getAlpha();

    /**
     * Each pair of defaults calls its twin. A brush must override one of each pair, or the call
     * recurses until the stack overflows.
     */
    default Bitmap renderIcon() {
        return render();
    }

    default Bitmap render() {
        return renderIcon();
    }

    default int getSize() {
        return getWidth();
    }

    default int getWidth() {
        return getSize();
    }

    default float getStep() {
        return getSpacing();
    }

    default int getSpacing() {
        return (int) getStep();
    }

    default void setStep(float step) {
        setSpacing((int) step);
    }

    default void setSpacing(int spacing) {
        setStep(spacing);
    }

    default void setStrokeCap(Paint.Cap cap) {
        setCap(cap);
    }

    default void setCap(Paint.Cap cap) {
        setStrokeCap(cap);
    }

    /**
     * The softness default is 0, and the setter below ignores its value.
     */
    default float getSoftness() {
        return 0;
    }

    default void setSoftness(float softness) {
    }

    /**
     * Mode 0 is BrushStyle.PLAIN.
     */
    default int getMode() {
        return 0;
    }

    default void setMode(int mode) {
    }
}
