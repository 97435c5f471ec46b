package com.km.drawonphotolib.brushstyles;

/** Receives the brush chosen in the colour and brush panel. */
public interface BrushListener {
    /**
     * BrushPanel always passes a Brush, and the canvas casts it back.
     */
    void onBrushChosen(Object brush);
}
