// Stand-in for the outside ads library's video controller, written for this project: no ad holds a video.
package com.google.android.gms.ads;

public class VideoController {
    /** No video ever plays, so the callbacks are never called. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /**
     * Always false; the library reports the ad's video.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
