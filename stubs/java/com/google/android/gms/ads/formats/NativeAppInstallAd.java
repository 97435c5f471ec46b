// Stand-in for the outside ads library's app install ad, written for this project.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getBody();

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getCallToAction();

    /** Null when the ad has no rating. */
    public abstract Double getStarRating();

    /** Null when the ad names no store. */
    public abstract CharSequence getStore();

    /** Null when the ad has no price. */
    public abstract CharSequence getPrice();

    public abstract VideoController getVideoController();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
