// Stand-in for the outside ads library's native ad options, written for this project.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    /** The options' builder. */
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
