package com.km.drawonphotolib.brushstyles;

/** Brush styles. */
public class a {
    /** The plain style: a brush draws as it is, its mode changes nothing. */
    public static final int k = 0;
}
