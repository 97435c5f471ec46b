package com.km.drawonphotolib.model;

/**
 * A sample point of a brush icon, shifted right by a and down by b so the stroke keeps clear of
 * the icon's edges.
 */
public class Placement {
    private final int x;
    private final int y;

    public Placement(int x, int y, int a, int b) {
        this.x = x + a;
        this.y = y + b;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
