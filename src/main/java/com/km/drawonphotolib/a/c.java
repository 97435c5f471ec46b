package com.km.drawonphotolib.a;

/** The settings of the current brush, handed back to the panel to set up the next brush. */
public class c {
    private int width, opacity, blur, spacing, flow;

    public void b(int width) {
        this.width = width;
    }

    public int b() {
        return width;
    }

    public void a(int opacity) {
        this.opacity = opacity;
    }

    public int a() {
        return opacity;
    }

    public void e(int blur) {
        this.blur = blur;
    }

    public int e() {
        return blur;
    }

    public void c(int spacing) {
        this.spacing = spacing;
    }

    public int c() {
        return spacing;
    }

    public void d(int flow) {
        this.flow = flow;
    }

    public int d() {
        return flow;
    }
}
