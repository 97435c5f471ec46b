/*
 * Drives NativeAdHelper's showAd and showNextAd against a FrameLayout that starts with one
 * placeholder view. Hand-built install and content ads return fixed text and solid-colour
 * drawables, and the tests look up the filled views by id to check the text, which drawable went
 * into which ImageView, and whether optional fields are shown. The queue test checks that with
 * nothing queued the container is left alone and a load is attempted, seen through the failure
 * logged under the tag KM.
 */
package com.pelrario.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.pelrario.catinphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdHelperTest {
    /**
     * Two distinct drawable objects, so assertSame tells whether the image slot got the main image
     * (red) and the icon or logo slot the blue one.
     */
    private static final Drawable RED = new ColorDrawable(0xffff0000), BLUE = new ColorDrawable(0xff0000ff);
    private Activity activity;
    private FrameLayout container;
    private View old;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // old is the content the ad view must replace; after showAd the container holds one child.
        old = new View(activity);
        container.addView(old);
        // adQueue is static and outlives a single test; clearing it keeps one test's queued ads
        // out of the next.
        NativeAdHelper.adQueue.clear();
    }

    /**
     * Wraps a drawable as a NativeAd.Image that answers only getDrawable.
     */
    private static NativeAd.Image image(final Drawable d) {
        return new NativeAd.Image() {
            public Drawable getDrawable() {
                return d;
            }
        };
    }

    /**
     * price, store and rating may be null to exercise the hiding path; the ad always has one red
     * image, a blue icon and a new VideoController.
     */
    private static NativeAppInstallAd installAd(final String price, final String store, final Double rating) {
        return new NativeAppInstallAd() {
            public CharSequence getHeadline() { return "Cat Run"; }
            public List<NativeAd.Image> getImages() { return Collections.singletonList(image(RED)); }
            public CharSequence getBody() { return "Run with the cat"; }
            public NativeAd.Image getIcon() { return image(BLUE); }
            public CharSequence getCallToAction() { return "Install"; }
            public Double getStarRating() { return rating; }
            public CharSequence getStore() { return store; }
            public CharSequence getPrice() { return price; }
            public VideoController getVideoController() { return new VideoController(); }
        };
    }

    /**
     * logo may be null; every other field is fixed, with one red image.
     */
    private static NativeContentAd contentAd(final NativeAd.Image logo) {
        return new NativeContentAd() {
            public CharSequence getHeadline() { return "Cat News"; }
            public List<NativeAd.Image> getImages() { return Collections.singletonList(image(RED)); }
            public CharSequence getBody() { return "All about cats"; }
            public NativeAd.Image getLogo() { return logo; }
            public CharSequence getCallToAction() { return "Read"; }
            public CharSequence getAdvertiser() { return "Cat Press"; }
        };
    }

    /**
     * Both helpers search the whole container, so they find views inside whichever ad layout
     * showAd inflated.
     */
    private String text(int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return container.findViewById(id).getVisibility();
    }

    @Test
    public void installAdFillsItsViewInPlaceOfTheOldContent() {
        NativeAdHelper.showAd(container, activity, installAd("$0.99", "Play", 4.5));

        // One child means the old view was removed before the ad view was added.
        assertEquals(1, container.getChildCount());
        assertEquals("Cat Run", text(R.id.appinstall_headline));
        assertEquals("Run with the cat", text(R.id.appinstall_body));
        assertEquals("Install", text(R.id.appinstall_call_to_action));
        assertSame(BLUE, ((ImageView) container.findViewById(R.id.appinstall_app_icon)).getDrawable());
        assertSame(RED, ((ImageView) container.findViewById(R.id.appinstall_image)).getDrawable());
        assertEquals(View.GONE, visibility(R.id.appinstall_media));
        assertEquals("$0.99", text(R.id.appinstall_price));
        assertEquals("Play", text(R.id.appinstall_store));
        // getRating returns a float, so 4.5 must come through exactly (delta 0) and the bar must
        // be visible.
        assertEquals(4.5f, ((RatingBar) container.findViewById(R.id.appinstall_stars)).getRating(), 0);
        assertEquals(View.VISIBLE, visibility(R.id.appinstall_stars));
    }

    @Test
    public void installAdHidesMissingPriceStoreAndRating() {
        NativeAdHelper.showAd(container, activity, installAd(null, null, null));

        // Null price, store and rating leave their views INVISIBLE rather than GONE, so they keep
        // their place in the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.appinstall_price));
        assertEquals(View.INVISIBLE, visibility(R.id.appinstall_store));
        assertEquals(View.INVISIBLE, visibility(R.id.appinstall_stars));
    }

    @Test
    public void contentAdFillsItsView() {
        NativeAdHelper.showAd(container, activity, contentAd(image(BLUE)));

        assertEquals(1, container.getChildCount());
        assertEquals("Cat News", text(R.id.contentad_headline));
        assertEquals("All about cats", text(R.id.contentad_body));
        assertEquals("Read", text(R.id.contentad_call_to_action));
        assertEquals("Cat Press", text(R.id.contentad_advertiser));
        assertSame(RED, ((ImageView) container.findViewById(R.id.contentad_image)).getDrawable());
        assertSame(BLUE, ((ImageView) container.findViewById(R.id.contentad_logo)).getDrawable());
        // A logo that is present is made visible; the next test covers the null case.
        assertEquals(View.VISIBLE, visibility(R.id.contentad_logo));
    }

    @Test
    public void contentAdHidesMissingLogo() {
        NativeAdHelper.showAd(container, activity, contentAd(null));

        // A null logo hides the view but keeps its space.
        assertEquals(View.INVISIBLE, visibility(R.id.contentad_logo));
    }

    @Test
    public void showNextAdOnEmptyQueueAsksForALoadAndLeavesTheContainer() {
        // With an empty queue there is nothing to show, so the container keeps old and the call
        // only starts a load.
        NativeAdHelper.showNextAd(container, activity);

        assertEquals(1, container.getChildCount());
        assertSame(old, container.getChildAt(0));
        assertTrue(NativeAdHelper.adQueue.isEmpty());
        // The stand-in loader answers every load with a failure, which the helper's listener logs.
        boolean failed = false;
        // The or-assignment keeps failed true once any message logged under KM is
        // onAdFailedToLoad.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KM")) {
            failed |= item.msg.equals("onAdFailedToLoad");
        }
        assertTrue(failed);
    }
}
