package com.pelrario.catinphone.animalphotoframes.path.transform;

/**
 * Where a gesture puts an item: its centre, its scale (uniform and per axis) and its angle in
 * radians.
 */
public class PathPose {
    /**
     * All fields are final, so a changed pose needs a new instance. The angle is in radians, so
     * convert it before any API that takes degrees.
     */
    private final float x, y, scale, scaleX, scaleY, angle;

    public PathPose(float x, float y, float scale, float scaleX, float scaleY, float angle) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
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
}
