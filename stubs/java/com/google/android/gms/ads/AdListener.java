// Stand-in for the outside ads library's ad listener, written for this project.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
