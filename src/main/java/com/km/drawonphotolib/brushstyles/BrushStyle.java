package com.km.drawonphotolib.brushstyles;

/** Brush styles. */
public class BrushStyle {
    /** The plain style: a brush draws as it is, its mode changes nothing. */
    public static final int PLAIN = 0;
}
