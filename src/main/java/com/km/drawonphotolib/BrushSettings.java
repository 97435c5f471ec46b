package com.km.drawonphotolib;

/** The settings of the current brush, handed back to the panel to set up the next brush. */
public class BrushSettings {
    /**
     * All values start at 0. BrushPanel reads 0 as unset for width, opacity and spacing, and flow
     * 0 is BrushStyle.PLAIN.
     */
    private int width, opacity, blur, spacing, flow;

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getBlur() {
        return blur;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getFlow() {
        return flow;
    }
}
