// Stand-in for the outside ads library's native ad options, written for this project.
package com.google.android.gms.ads.formats;

public class b {
    /** The options' builder. */
    public static class a {
        public b a() {
            return new b();
        }
    }
}
