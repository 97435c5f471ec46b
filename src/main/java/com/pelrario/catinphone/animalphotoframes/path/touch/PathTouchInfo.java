package com.pelrario.catinphone.animalphotoframes.path.touch;

/**
 * The point of the canvas, in view pixels, that a tap or long press reported to the listener hit.
 */
public class PathTouchInfo {
    public final float x, y;

    /**
     * Coordinates are stored as given, with no clamping to the canvas bounds.
     */
    public PathTouchInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
