/*
 * Plays bundled cat clips back to back on a full-screen system overlay until stopped. A start
 * action stores service_running as true for BootReceiver, attaches the overlay once and refreshes
 * the foreground notification; a stop action stores false and stops the service. Once the
 * TextureView's texture is available, playNextVideo makes one VideoRenderer per texture and one
 * MediaPlayer per clip, chooses each clip from the previous one, and on completion releases the
 * player and chains to the next. If clip setup throws IllegalArgumentException, the handler
 * rebuilds the overlay and onSurfaceTextureAvailable restarts playback on the new texture.
 */
package com.pelrario.catinphone.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.pelrario.catinphone.CatPrankNotificationActivity;
import com.pelrario.catinphone.R;
import com.pelrario.catinphone.video.VideoRenderer;
import com.pelrario.catinphone.utils.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class UiGLService extends Service implements TextureView.SurfaceTextureListener {
    /**
     * The first clip is drawn at random from these two; after that playNextVideo alternates
     * between them by name.
     */
    private static final String[] videoNames = new String[]{

            "left_to_right2.webm",
            "cat_top_to_bottom.webm",
    };

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater layoutInflater;

    private View containerView;
    private boolean overlayAttached;

    private TextureView textureView;
    private int viewWidth, viewHeight;

    private VideoRenderer renderer;
    private MediaPlayer mediaPlayer;

    private boolean pendingFrame;
    /**
     * True from onPrepared on, so teardown calls stop only on a player that was started.
     */
    private boolean playing;

    private ArrayList<String> videoQueue;
    private AssetFileDescriptor videoFd;
    private String lastVideo;
    /**
     * mirrorLeft and mirrorTop flip each time their clip is chosen, so the matrix variant
     * alternates between turns of the same clip.
     */
    private boolean mirrorLeft;
    private boolean mirrorTop;
    /**
     * Chosen before prepareAsync and applied in onPrepared; null resets the TextureView to the
     * identity transform.
     */
    private Matrix transform;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        videoQueue = new ArrayList<>(Arrays.asList(videoNames));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent is the system recreating the sticky service after a kill; the service
        // stops instead of reattaching, and the stored flag is left as it was.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        // Comparing from the constant side lets an intent without an action fall through to the
        // START_STICKY return.
        if (ServiceActions.startAction.equals(intent.getAction())) {
            getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit().putBoolean("service_running", true).commit();
            // overlayAttached turns true only after addView succeeds, so a failed attach is
            // retried on the next start action.
            if (!overlayAttached) {
                addOverlayView();
            }

            showForegroundNotification();
        } else if (ServiceActions.stopAction.equals(intent.getAction())) {
            getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit().putBoolean("service_running", false).commit();
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }


    private void showForegroundNotification() {
        if (AppSettings.isNotification(this)) {
            Intent i = new Intent(this, CatPrankNotificationActivity.class);
            i.putExtra("com.pelrario.catinphone.service.action.stopPrank", true);
            i.putExtra(ServiceActions.stopAction, true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(R.string.app_name)).setOngoing(true).setAutoCancel(true).setContentIntent(contentIntent).setContentText(getString(R.string.tap_to_stop)).build();

            startForeground(999, notification);
        }
    }

    private int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.icon_lollipop : R.mipmap.ic_launcher;
    }

    @Override
    public void onDestroy() {
        try {
            // Pending rebuild messages are dropped first, so the handler cannot re-add the overlay
            // after it is removed here.
            handler.removeCallbacksAndMessages(null);
            if (windowManager != null && containerView != null) {
                windowManager.removeView(containerView);
                containerView = null;
            }
            if (mediaPlayer != null) {
                // Listeners are cleared first so a late prepare or completion callback cannot
                // start or chain another clip during teardown.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);

                if (playing) {
                    mediaPlayer.stop();
                    playing = false;
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                // The completion listener that closes the clip's descriptor was cleared above.
                videoFd.close();
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }

        } catch (Exception e) {

        } finally {
            // Exceptions during teardown are swallowed and overlayAttached is cleared in finally,
            // so super.onDestroy still runs after a failed step.
            overlayAttached = false;
        }
        super.onDestroy();
    }

    private void addOverlayView() {
        containerView = layoutInflater.inflate(R.layout.main, null);
        textureView = (TextureView) containerView.findViewById(R.id.surface);
        textureView.setSurfaceTextureListener(this);

        // FLAG_HARDWARE_ACCELERATED is required because a TextureView only draws in a
        // hardware-accelerated window.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // If addView throws, overlayAttached stays false and no texture arrives, so nothing plays.
        try {
            windowManager.addView(containerView, layoutParams);
            overlayAttached = true;
        } catch (Exception e) {
        }
    }

    private void onTextureReady(SurfaceTexture surface) {
        // Playback only continues while the view still has its texture; once it is gone the chain
        // of clips stops here.
        if (textureView.isAvailable())
            playNextVideo(surface);
    }

    private void playNextVideo(final SurfaceTexture texture) {
        // The renderer is built once per texture with the size stored in
        // onSurfaceTextureAvailable, and is nulled whenever that texture goes away so the next one
        // gets a new renderer.
        if (renderer == null)
            renderer = new VideoRenderer(this, texture, viewWidth, viewHeight);

        mediaPlayer = new MediaPlayer();
        transform = null;
        String videoPath = null;
        try {
            if (lastVideo == null) {
                Collections.shuffle(videoQueue, new Random(System.nanoTime()));
                videoPath = videoQueue.get(0);
            } else {
                // Worked example: after cat_top_to_bottom.webm comes left_to_right2.webm with
                // mirrorMatrix(false), a 180 degree turn, and mirrorLeft becomes true, so its next
                // turn gets mirrorMatrix(true), a left-right mirror; after left_to_right2.webm
                // comes cat_top_to_bottom.webm with flipMatrix(false), also a turn, then
                // flipMatrix(true), an upside-down mirror.
                switch (lastVideo) {
                    case "cat_top_to_bottom.webm":
                        videoPath = "left_to_right2.webm";
                        transform = mirrorMatrix(mirrorLeft);
                        mirrorLeft = !mirrorLeft;
                        break;
                    case "left_to_right2.webm":
                        videoPath = "cat_top_to_bottom.webm";
                        transform = flipMatrix(mirrorTop);
                        mirrorTop = !mirrorTop;
                        break;
                    case "cat_bottom_to_top.webm":
                        videoPath = "cat_top_to_bottom.webm";
                        break;
                    case "right_to_left4.webm":
                        videoPath = "cat_bottom_to_top.webm";
                        break;
                    default:
                        videoPath = "cat_top_to_bottom.webm";

                }
            }
            lastVideo = videoPath;
            // openFd only works for assets stored uncompressed; an IOException here becomes the
            // RuntimeException below.
            videoFd = this.getAssets().openFd(videoPath);
            playing = false;
            // The descriptor points into the packaged app file, so the offset and length select
            // just this clip.
            mediaPlayer.setDataSource(videoFd.getFileDescriptor(), videoFd.getStartOffset(), videoFd.getLength());
            Surface surface = new Surface(renderer.getVideoTexture());
            mediaPlayer.setSurface(surface);
            // The player keeps its own hold on the surface.
            surface.release();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    textureView.setTransform(transform);
                    mp.start();
                    playing = true;
                }
            });

            // prepareAsync returns at once and the prepared callback runs on this thread only
            // after this method returns, so the completion listener below is in place before
            // playback starts.
            mediaPlayer.prepareAsync();

            renderer.updateViewport(viewWidth, viewHeight);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    Log.e("Inside", "onCompleted");
                    if (mp != null) {
                        try {
                            mp.reset();
                            mp.release();
                            videoFd.close();
                            System.gc();
                        } catch (IOException e) {
                        }
                    }

                    onTextureReady(texture);
                }
            });


        } catch (IllegalArgumentException e) {
            // On a failed setup the player and descriptor are freed and, 10 ms later, the handler
            // rebuilds the overlay to get a fresh texture.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    videoFd.close();
                    System.gc();
                } catch (IOException ioe) {
                }
            }
            handler.sendEmptyMessageDelayed(0, 10);
        } catch (IOException e) {
            // An unopenable clip is not skipped; this exception leaves the method uncaught.
            throw new RuntimeException("Could not open input video!:" + videoPath);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A texture now exists, so any pending rebuild from the failure path is cancelled.
        handler.removeCallbacksAndMessages(null);
        viewWidth = width;
        viewHeight = height;
        onTextureReady(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                if (playing) {
                    mediaPlayer.stop();
                    playing = false;
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                // The completion listener that closes the clip's descriptor was cleared above.
                videoFd.close();
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }

            System.gc();
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (pendingFrame) {
            onTextureReady(surface);
            pendingFrame = false;
        }
    }

    /**
     * Scales around the screen center in pixels; on a 1080 by 1920 screen the pivot is (540, 960).
     * (-1, 1) mirrors left to right and (-1, -1) turns the picture by 180 degrees.
     */
    private Matrix mirrorMatrix(boolean horizontalOnly) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Configure the Transform matrix.
        Matrix transform = new Matrix();
        if (horizontalOnly)
            transform.setScale(-1, 1, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        else
            transform.setScale(-1, -1, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        return transform;
    }

    /**
     * Same pivot as mirrorMatrix; (1, -1) mirrors top to bottom and (-1, -1) turns by 180 degrees.
     */
    private Matrix flipMatrix(boolean verticalOnly) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Configure the Transform matrix.
        Matrix transform = new Matrix();
        if (verticalOnly)
            transform.setScale(1, -1, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        else
            transform.setScale(-1, -1, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        return transform;
    }

    // recreates the overlay view so a fresh texture becomes available after a playback failure
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                // Any exception, including from removeView on a detached view, skips the re-add
                // and is swallowed.
                windowManager.removeView(containerView);
                containerView = layoutInflater.inflate(R.layout.main, null);
                textureView = (TextureView) containerView.findViewById(R.id.surface);
                textureView.setSurfaceTextureListener(UiGLService.this);
                // Adding the fresh view leads to onSurfaceTextureAvailable once its texture is
                // ready, which restarts playback.
                windowManager.addView(containerView, layoutParams);
            } catch (Exception e) {

            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
}
