// Stand-in for the maker's ad client, written for this project: no interstitial is ever ready or shown.
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {
    public static boolean isAdReady(Application app) {
        return false;
    }

    public static boolean shouldShowAd(Application app) {
        return false;
    }

    public static boolean isBackPressAdReady(Application app) {
        return false;
    }

    /** Shows the ready interstitial; none ever is. */
    public static void showAd() {
    }

    /** Shows the ready back-press ad; none ever is. */
    public static void showBackPressAd(Activity activity) {
    }

    /** The ad unit id of this app for the placement named by key. */
    public static String getAdUnitId(Application app, String key) {
        return app.getPackageName() + "/" + key;
    }
}
