// Stand-in for the outside ads library's content ad view, written for this project.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    private View logo, advertiser;

    public NativeContentAdView(Context context) {
        this(context, null);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored only; the ads library also registers it for ad clicks.
     */
    public void setLogoView(View v) {
        logo = v;
    }

    public View getLogoView() {
        return logo;
    }

    public void setAdvertiserView(View v) {
        advertiser = v;
    }

    public View getAdvertiserView() {
        return advertiser;
    }
}
