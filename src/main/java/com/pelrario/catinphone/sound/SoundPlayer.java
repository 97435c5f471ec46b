/*
 * Plays one raw sound resource once or looped through a MediaPlayer created lazily; stop pauses
 * it, and release frees it so the next play builds a new player.
 */
package com.pelrario.catinphone.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One sound effect from res/raw. The player is made on the first play and again after release.
 */
public class SoundPlayer {

    private final Context context;
    private final int rawResId;
    private MediaPlayer player;

    public SoundPlayer(Context context, int rawResId) {
        // The application context is kept so a long-lived player does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.rawResId = rawResId;
    }

    public void play() {
        start(false);
    }

    public void playLooped() {
        start(true);
    }

    private void start(boolean looping) {
        if (player == null)
            player = MediaPlayer.create(context, rawResId);
        player.setLooping(looping);
        // Rewinding first makes every play start from the beginning, also after stop paused the
        // clip partway through.
        player.seekTo(0);
        player.start();
    }

    public void stop() {
        if (player != null)
            player.pause();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
