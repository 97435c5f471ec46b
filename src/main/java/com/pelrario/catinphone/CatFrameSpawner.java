package com.pelrario.catinphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelrario.catinphone.animalphotoframes.sprites.BitmapUtils;
import com.pelrario.catinphone.service.CatSoundService;
import com.pelrario.catinphone.utils.HitListener;

/**
 * The walking cat: steps through the sprite frames on each draw while moving the cat across the
 * view. Its height follows CatSoundService.sizeLevel (eighths of screenHeight); it moves
 * speedLevel * 4 px every frameDelay ms.
 */
public class CatFrameSpawner {

    private boolean running;
    private HitListener listener;
    private Bitmap[] frames;
    private int frame;
    private int viewWidth;
    private boolean mirrored, once;
    private float x, y, catWidth, catHeight;
    private long lastDraw;
    private final RectF catRect = new RectF();

    public CatFrameSpawner(boolean running) {
        this.running = running;
    }

    public void setListener(HitListener listener) {
        this.listener = listener;
    }

    /**
     * Cuts the first frameCount tiles of a columns x rows sheet. mirrored: the cat walks right to
     * left, drawn flipped; bottom: it walks on the bottom edge, else across the middle; once: the
     * run is over after one crossing, else the cat walks in again.
     */
    public void start(Context context, String asset, int viewWidth, int viewHeight, int columns, int rows,
                      int frameCount, boolean mirrored, boolean bottom, boolean once) {
        // frameCount must be at least 1, because frames[0] sets the aspect ratio below.
        frames = BitmapUtils.sliceAssetBitmaps(context, asset, columns, rows, 0, frameCount - 1);
        this.viewWidth = viewWidth;
        this.mirrored = mirrored;
        this.once = once;
        // For example, screenHeight 1600 at sizeLevel 2 gives a cat 400 px tall.
        catHeight = CatSoundService.screenHeight * CatSoundService.sizeLevel / 8f;
        // The width keeps the frame's aspect ratio. For example, a 200x100 tile drawn 400 tall is
        // 800 wide.
        catWidth = catHeight * frames[0].getWidth() / frames[0].getHeight();
        y = bottom ? viewHeight - catHeight : (viewHeight - catHeight) / 2;
        // The cat starts just off screen, on the side it walks in from.
        x = mirrored ? viewWidth : -catWidth;
        frame = 0;
        lastDraw = SystemClock.uptimeMillis();
    }

    public void draw(Canvas canvas) {
        if (frames == null)
            return;
        long now = SystemClock.uptimeMillis();
        if (running) {
            // The distance scales with elapsed time, so speed holds when draws come late. For
            // example, speedLevel 3, frameDelay 50 and 100 ms elapsed give 24 px.
            float step = 4f * CatSoundService.speedLevel * (now - lastDraw) / CatSoundService.frameDelay;
            x += mirrored ? -step : step;
            // The frame advances one per draw, whatever the time.
            frame = (frame + 1) % frames.length;
        }
        // lastDraw is updated while paused too, so resuming does not jump ahead.
        lastDraw = now;
        // The cat counts as gone only once it is fully past the far edge.
        if (mirrored ? x < -catWidth : x > viewWidth) {
            if (once) {
                reset();
                listener.onReset();
                return;
            }
            x = mirrored ? viewWidth : -catWidth;
        }
        catRect.set(x, y, x + catWidth, y + catHeight);
        canvas.save();
        if (mirrored)
            canvas.scale(-1, 1, catRect.centerX(), catRect.centerY());
        canvas.drawBitmap(frames[frame], null, catRect, null);
        canvas.restore();
    }

    /** A hit is a touch on the cat where it was last drawn. */
    public boolean onTouch(MotionEvent event) {
        // After reset frames is null, so nothing is hit.
        return frames != null && catRect.contains(event.getX(), event.getY());
    }

    /** Ends the run: nothing is drawn any more. */
    public void reset() {
        running = false;
        frames = null;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
