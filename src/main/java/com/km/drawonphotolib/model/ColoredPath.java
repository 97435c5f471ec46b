package com.km.drawonphotolib.model;

import android.graphics.Path;

/** A path with the stroke width and colour it is drawn with. */
public class ColoredPath {
    private final Path path;
    private final int width;
    private final int color;

    /**
     * The path is stored by reference, so later changes to it show here.
     */
    public ColoredPath(Path path, int width, int color) {
        this.path = path;
        this.width = width;
        this.color = color;
    }
}
