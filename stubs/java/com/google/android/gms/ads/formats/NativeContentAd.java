// Stand-in for the outside ads library's content ad, written for this project.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
    /** Headline. */
    public abstract CharSequence b();

    public abstract List<NativeAd.Image> c();

    /** Body. */
    public abstract CharSequence d();

    /** Logo, or null. */
    public abstract NativeAd.Image e();

    /** Call to action. */
    public abstract CharSequence f();

    /** Advertiser. */
    public abstract CharSequence g();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
