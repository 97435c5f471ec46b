/*
 * Checks a BrushPanel built with red, settings of width 20 and opacity 128, a Callback that
 * records colours and closes, and a listener that records each brush chosen. Clicking a brush item
 * and then a colour swatch must deliver brushes that carry the settings and the new colour, and
 * building a second panel must dismiss the first.
 */
package com.km.drawonphotolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.DashBrush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    /**
     * Filled by the panel under test: chosen by the brush listener, colours and closed by the
     * Callback.
     */
    private final List<Object> chosen = new ArrayList<>();
    private final List<Integer> colours = new ArrayList<>();
    private final List<BrushPanel> closed = new ArrayList<>();

    private BrushPanel panel(Activity activity, BrushSettings settings) {
        return new BrushPanel(activity, Color.RED, true, new BrushPanel.Callback() {
            @Override
            public void onColorChosen(BrushPanel panel, int colour) {
                colours.add(colour);
            }

            @Override
            public void onClosed(BrushPanel panel) {
                closed.add(panel);
            }
        }, chosen::add, settings);
    }

    @Test
    public void choicesReachListenerAndCallbackAndANewPanelDismissesTheShownOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        BrushSettings settings = new BrushSettings();
        settings.setWidth(20);
        settings.setOpacity(128);
        BrushPanel panel = panel(activity, settings);
        assertFalse(panel.isShowing());
        container.addView(panel.getView());
        panel.show();
        assertTrue(panel.isShowing());

        // Child 1 of the panel's second row is the dash brush; the brush it yields must take the
        // panel's red plus the width and opacity from the settings.
        ViewGroup view = (ViewGroup) panel.getView();
        ((ViewGroup) view.getChildAt(1)).getChildAt(1).performClick();
        Brush brush = (Brush) chosen.get(0);
        assertTrue(brush instanceof DashBrush);
        assertEquals(Color.RED, brush.getColor());
        assertEquals(20, brush.getSize());
        assertEquals(128, brush.getAlpha());

        ((ViewGroup) view.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first swatch (child 0 of row 0) gives the callback black and the listener a
        // new dash brush in black, so the brush type picked before is kept.
        assertEquals(Color.BLACK, (int) colours.get(0));
        brush = (Brush) chosen.get(1);
        assertTrue(brush instanceof DashBrush);
        assertEquals(Color.BLACK, brush.getColor());

        // A second panel, here with null settings, is already showing once built and has taken the
        // first panel out of its parent; the first onClosed recorded is the second panel's own
        // dismiss, not the first panel's.
        BrushPanel toggle = panel(activity, null);
        assertTrue(toggle.isShowing());
        toggle.dismiss();
        assertNull(panel.getView().getParent());
        assertFalse(panel.isShowing());
        assertSame(toggle, closed.get(0));
    }
}
