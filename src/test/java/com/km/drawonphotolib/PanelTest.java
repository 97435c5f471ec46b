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

import com.km.drawonphotolib.a.c;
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
    private final List<Object> chosen = new ArrayList<>();
    private final List<Integer> colours = new ArrayList<>();
    private final List<b_2> closed = new ArrayList<>();

    private b_2 panel(Activity activity, c settings) {
        return new b_2(activity, Color.RED, true, new b_2.a() {
            @Override
            public void a(b_2 panel, int colour) {
                colours.add(colour);
            }

            @Override
            public void a(b_2 panel) {
                closed.add(panel);
            }
        }, chosen::add, settings);
    }

    @Test
    public void choicesReachListenerAndCallbackAndANewPanelDismissesTheShownOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        c settings = new c();
        settings.b(20);
        settings.a(128);
        b_2 panel = panel(activity, settings);
        assertFalse(panel.e());
        container.addView(panel.d());
        panel.f();
        assertTrue(panel.e());

        ViewGroup view = (ViewGroup) panel.d();
        ((ViewGroup) view.getChildAt(1)).getChildAt(1).performClick();
        Brush brush = (Brush) chosen.get(0);
        assertTrue(brush instanceof DashBrush);
        assertEquals(Color.RED, brush.getColor());
        assertEquals(20, brush.getSize());
        assertEquals(128, brush.getAlpha());

        ((ViewGroup) view.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Color.BLACK, (int) colours.get(0));
        brush = (Brush) chosen.get(1);
        assertTrue(brush instanceof DashBrush);
        assertEquals(Color.BLACK, brush.getColor());

        b_2 toggle = panel(activity, null);
        assertTrue(toggle.e());
        toggle.g();
        assertNull(panel.d().getParent());
        assertFalse(panel.e());
        assertSame(toggle, closed.get(0));
    }
}
