package com.km.drawonphotolib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.drawonphotolib.a.c;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.DashBrush;
import com.km.drawonphotolib.brush.GlowBrush;
import com.km.drawonphotolib.brush.GradientBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.SketchBrush;
import com.km.drawonphotolib.brush.SparkBrush;
import com.km.drawonphotolib.brushstyles.b;

/**
 * The colour and brush panel: a row of colours, the six brushes shown by their icons, and done.
 * A colour goes to the callback and to the current brush; a brush, set up with the colour and the
 * settings, goes to the listener. Only one panel shows in an activity: a new panel sees and
 * dismisses the one showing.
 */
public class b_2 {
    public interface a {
        void a(b_2 panel, int colour);

        void a(b_2 panel);
    }

    private static final int[] COLOURS = {Color.BLACK, Color.WHITE, 0xFFF31919, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    /** The brush last chosen, kept for the next panel; 0 is the pen, the editor's first brush. */
    private static int current;
    private final Activity activity;
    private final a callback;
    private final b listener;
    private final c settings;
    private final LinearLayout view;
    private int colour;

    public b_2(Activity activity, int colour, boolean flag, a callback, b listener, c settings) {
        this.activity = activity;
        this.colour = colour;
        this.callback = callback;
        this.listener = listener;
        if (settings == null) {
            settings = new c();
            settings.d(com.km.drawonphotolib.brushstyles.a.k);
        }
        this.settings = settings;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        view.setTag(b_2.class);
        view.setVisibility(View.GONE);
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        LinearLayout row = row();
        for (final int col : COLOURS) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(col);
            swatch.setOnClickListener(v -> {
                this.colour = col;
                callback.a(this, col);
                choose(current);
            });
            row.addView(swatch, new LinearLayout.LayoutParams(0, size, 1));
        }
        for (int i = 0; i < 6; i++) {
            if (i % 3 == 0) {
                row = row();
            }
            final int brush = i;
            ImageView icon = new ImageView(activity);
            icon.setAdjustViewBounds(true);
            icon.setImageBitmap(setUp(create(i)).renderIcon());
            icon.setOnClickListener(v -> choose(brush));
            row.addView(icon, new LinearLayout.LayoutParams(0, -2, 1));
        }
        Button done = new Button(activity);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> g());
        view.addView(done);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(activity);
        view.addView(row, -1, -2);
        return row;
    }

    private static Brush create(int i) {
        switch (i) {
            case 0:
                return new PenBrush();
            case 1:
                return new DashBrush();
            case 2:
                return new SparkBrush();
            case 3:
                return new GlowBrush();
            case 4:
                return new GradientBrush();
            default:
                return new SketchBrush();
        }
    }

    private Brush setUp(Brush brush) {
        brush.setColor(colour);
        brush.setWidth(or(settings.b(), 15));
        brush.setAlpha(or(settings.a(), Color.alpha(colour)));
        brush.setSoftness(settings.e());
        brush.setSpacing(or(settings.c(), 15));
        brush.setMode(settings.d());
        return brush;
    }

    // SparkBrush keeps no width, alpha or spacing and reports 0: the defaults stand in for them.
    private static int or(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

    private void choose(int i) {
        current = i;
        listener.a(setUp(create(i)));
    }

    public View d() {
        return view;
    }

    public boolean e() {
        View shown = activity.getWindow().getDecorView().findViewWithTag(b_2.class);
        return shown != null && shown.getVisibility() == View.VISIBLE;
    }

    public void f() {
        view.setVisibility(View.VISIBLE);
    }

    public void g() {
        View shown = activity.getWindow().getDecorView().findViewWithTag(b_2.class);
        if (shown != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        callback.a(this);
    }
}
