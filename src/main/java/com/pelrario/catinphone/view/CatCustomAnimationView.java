/*
 * Draws a cat sprite animation held in a CatFrameSpawner and, when game mode is on, turns every
 * touch into a score for a HitListener. Call setHitListener before setupSprite, because the
 * listener is passed to the spawner only when setupSprite creates it. Until setupSprite runs,
 * drawing, touches, reset and setGameModeRunning skip the absent spawner.
 */
package com.pelrario.catinphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.catinphone.CatFrameSpawner;
import com.pelrario.catinphone.utils.HitListener;

public class CatCustomAnimationView extends View {

    /**
     * Milliseconds between redraws, so 200 gives about five frames a second.
     */
    private long frameDelay = 200;
    private CatFrameSpawner animation;
    private int width, height;
    private boolean typeGame;

    private HitListener hitListener;

    public CatCustomAnimationView(Context context) {
        super(context);
    }

    public CatCustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CatCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public long getFrameDelay() {
        return frameDelay;
    }

    public void setFrameDelay(long frameDelay) {
        this.frameDelay = frameDelay;
    }

    public void setupSprite(int w, int h) {
        this.width = w;
        this.height = h;
        // Each call replaces any earlier spawner, so its animation state starts over.
        animation = new CatFrameSpawner(true);
        animation.setListener(hitListener);

        animation.start(this.getContext(), "cat_sprite.png", this.width, this.height, 7, 1, 6, false, true, true);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animation != null)
            animation.draw(canvas);

        // Schedules the next frame. Without it the animation would stop after one draw.
        postInvalidateDelayed(frameDelay);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside game mode, touches are still consumed but never scored.
        if (typeGame) {
            boolean hit = false;
            if (animation != null)
                hit = animation.onTouch(event);
            // Reports 1 for a hit and 0 for a miss
            if (hitListener != null) {
                if (hit) {
                    hitListener.onHit(1);
                } else {
                    hitListener.onHit(0);
                }
            }

        }
        // Returning true claims every gesture for this view, including touches outside game mode.
        return true;
    }

    public void reset() {

        if (animation != null)
            animation.reset();
    }

    public void setTypeGame(boolean typeGame) {
        this.typeGame = typeGame;
    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;
    }

    public void setGameModeRunning(boolean running) {
        if (animation != null)
            animation.setRunning(running);
    }

}
