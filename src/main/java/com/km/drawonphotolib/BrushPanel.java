/*
 * Builds a panel for picking a drawing colour and brush: a row of colour swatches, two rows of
 * three brush icons and an OK button, stacked vertically and hidden until show(). A swatch tap
 * stores the colour, reports it to the callback and re-sends the last chosen brush so that brush
 * takes the new colour. A brush tap makes a new brush of that kind, sets it up from the panel's
 * colour and settings, and hands it to the listener. isShowing and dismiss find the panel again by
 * its view tag, so they act on whichever tagged panel is attached to the activity's window.
 */
package com.km.drawonphotolib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.DashBrush;
import com.km.drawonphotolib.brush.GlowBrush;
import com.km.drawonphotolib.brush.GradientBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.SketchBrush;
import com.km.drawonphotolib.brush.SparkBrush;
import com.km.drawonphotolib.brushstyles.BrushListener;
import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * The colour and brush panel: a row of colours, the six brushes shown by their icons, and done.
 * A colour goes to the callback and to the current brush; a brush, set up with the colour and the
 * settings, goes to the listener. Only one panel shows in an activity: a new panel sees and
 * dismisses the one showing.
 */
public class BrushPanel {
    public interface Callback {
        void onColorChosen(BrushPanel panel, int colour);

        void onClosed(BrushPanel panel);
    }

    /**
     * Each entry becomes one swatch, and the swatches share the first row in equal widths.
     */
    private static final int[] COLOURS = {Color.BLACK, Color.WHITE, 0xFFF31919, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    /** The brush last chosen, kept for the next panel; 0 is the pen, the editor's first brush. */
    private static int current;
    private final Activity activity;
    private final Callback callback;
    private final BrushListener listener;
    private final BrushSettings settings;
    private final LinearLayout view;
    private int colour;

    public BrushPanel(Activity activity, int colour, boolean flag, Callback callback, BrushListener listener, BrushSettings settings) {
        this.activity = activity;
        this.colour = colour;
        this.callback = callback;
        this.listener = listener;
        // Without settings every value but the flow is 0, so setUp falls back to width 15, spacing
        // 15 and the colour's own alpha, and passes blur 0 as it is.
        if (settings == null) {
            settings = new BrushSettings();
            settings.setFlow(BrushStyle.PLAIN);
        }
        this.settings = settings;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // Using the class object as the tag gives isShowing and dismiss a marker to search the
        // window for.
        view.setTag(BrushPanel.class);
        view.setVisibility(View.GONE);
        // This is 40 dp in pixels: at density 2.0 each swatch is 80 px high.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        LinearLayout row = row();
        for (final int col : COLOURS) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(col);
            swatch.setOnClickListener(v -> {
                this.colour = col;
                callback.onColorChosen(this, col);
                // Re-sending the last brush gives the listener a brush in the new colour without a
                // second tap.
                choose(current);
            });
            row.addView(swatch, new LinearLayout.LayoutParams(0, size, 1));
        }
        for (int i = 0; i < 6; i++) {
            // Rows start at brushes 0 and 3, giving two rows of three below the swatches.
            if (i % 3 == 0) {
                row = row();
            }
            final int brush = i;
            ImageView icon = new ImageView(activity);
            icon.setAdjustViewBounds(true);
            // The icon is rendered from a throwaway brush, set up with the colour and settings the
            // panel has at construction.
            icon.setImageBitmap(setUp(create(i)).renderIcon());
            icon.setOnClickListener(v -> choose(brush));
            row.addView(icon, new LinearLayout.LayoutParams(0, -2, 1));
        }
        Button done = new Button(activity);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> dismiss());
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
            // Index 5, and any other value outside 0 to 4, yields the sketch brush.
            default:
                return new SketchBrush();
        }
    }

    private Brush setUp(Brush brush) {
        brush.setColor(colour);
        brush.setWidth(or(settings.getWidth(), 15));
        // An opacity of 0 keeps the colour's alpha, so an opaque colour gives the brush 255.
        brush.setAlpha(or(settings.getOpacity(), Color.alpha(colour)));
        brush.setSoftness(settings.getBlur());
        brush.setSpacing(or(settings.getSpacing(), 15));
        brush.setMode(settings.getFlow());
        return brush;
    }

    // SparkBrush keeps no width, alpha or spacing and reports 0: the defaults stand in for them.
    private static int or(int value, int fallback) {
        // Negative values fall back as well: or(-3, 15) is 15.
        return value > 0 ? value : fallback;
    }

    private void choose(int i) {
        // The index is stored statically, so a swatch tap on any later panel re-sends this brush
        // kind.
        current = i;
        listener.onBrushChosen(setUp(create(i)));
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        View shown = activity.getWindow().getDecorView().findViewWithTag(BrushPanel.class);
        return shown != null && shown.getVisibility() == View.VISIBLE;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        View shown = activity.getWindow().getDecorView().findViewWithTag(BrushPanel.class);
        // This removes the first view in the window that carries the panel tag, and onClosed runs
        // even when no such view is attached.
        if (shown != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        callback.onClosed(this);
    }
}
