package com.km.drawonphotolib.model;

/**
 * A sample point of a brush icon, shifted right by offsetX and down by offsetY so the stroke keeps
 * clear of the icon's edges.
 */
public class Placement {
    private final int x;
    private final int y;

    /**
     * Offsets are added once, here. For example, (10, 20) with offsets (5, 5) stores (15, 25).
     */
    public Placement(int x, int y, int offsetX, int offsetY) {
        this.x = x + offsetX;
        this.y = y + offsetY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
