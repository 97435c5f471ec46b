/*
 * Shows a full-screen, touch-ignoring overlay with a CatCustomAnimationView after the delay from
 * AppSettings, and may play an angry cat sound once that view is laid out. A start action
 * schedules showOverlay on the handler and, if enabled, puts up a foreground notification; a stop
 * action or a null restart intent cancels the pending overlay, releases the player and stops the
 * service. The view reports back through HitListener, where onReset opens
 * CatPrankNotificationActivity and stops the service, and onDestroy removes the overlay.
 */
package com.pelrario.catinphone.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pelrario.catinphone.CatPrankNotificationActivity;
import com.pelrario.catinphone.R;
import com.pelrario.catinphone.utils.AppSettings;
import com.pelrario.catinphone.utils.HitListener;
import com.pelrario.catinphone.view.CatCustomAnimationView;

@SuppressLint("NewApi")
public class CatSoundService extends Service implements HitListener {
    /**
     * Shared across instances and open to other classes; readScreenMetrics overwrites all four
     * each time the overlay is shown, so these starting values hold only until then.
     */
    public static int screenHeight = 800;
    public static int sizeLevel = 1;
    public static int speedLevel = 1;
    public static int frameDelay = 10;

    private MediaPlayer mediaPlayer;

    private WindowManager windowManager;
    private View overlayView;
    private CatCustomAnimationView animationView;

    /**
     * Set only after addView succeeds and cleared in onDestroy, so repeated start actions do not
     * add a second overlay.
     */
    private boolean overlayShown;


    /**
     * Runs the delayed showOverlay on the looper of the thread that created the service;
     * removeMessages(0) also removes that posted Runnable, because posted Runnables carry message
     * code 0.
     */
    Handler handler = new Handler();

    @Override
    public void onHit(int score) {
        // A hit raises the animation speed: the view redraws every 50 ms.
        animationView.setFrameDelay(50L);
    }

    @Override
    public void onReset() {
        // The activity is launched first, while the service is still running; stopSelf leads to
        // onDestroy, which removes the overlay and calls releaseMediaPlayer again, a call that
        // does nothing once the player here is null.
        launchPrankActivity();
        stopSelf();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void launchPrankActivity() {
        Intent dialogIntent = new Intent(this, CatPrankNotificationActivity.class);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("intentfromservice", true);
        startActivity(dialogIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates a killed service and calls this with a null
        // intent; that case tears down instead of showing the overlay again.
        if (intent == null) {
            stopForeground(true);
            releaseMediaPlayer();
            stopSelf();
            handler.removeMessages(0);
            return START_STICKY;
        }

        // Any non-null intent must carry an action, since equals is called on it directly.
        if (intent.getAction().equals(ServiceActions.startAction)) {
            if (!overlayShown) {
                int delaySound = AppSettings.getSoundDelayTime(this);
                // The delay is in milliseconds. The notification below is shown right away, not
                // after the delay. A start during the delay replaces the overlay still waiting.
                handler.removeMessages(0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showOverlay();
                    }
                }, delaySound);
                showForegroundNotification();
            }
        } else if (intent.getAction().equals(ServiceActions.stopAction)) {
            stopForeground(true);
            releaseMediaPlayer();
            stopSelf();
            handler.removeMessages(0);
        }

        return START_STICKY;
    }

    private void startAngrySound() {
        // MediaPlayer.create returns an already prepared player, so start can follow at once.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.angrycat);
        mediaPlayer.start();
    }
    public void releaseMediaPlayer(){
        if (mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showForegroundNotification() {
        // Only with notifications enabled does the service go to the foreground; otherwise it runs
        // as a plain started service.
        if (AppSettings.isNotification(this)) {
            Intent i = new Intent(this, CatPrankNotificationActivity.class);
            i.putExtra("intentfromservice", true);

            i.putExtra("com.pelrario.catinphone.service.action.stopPrank", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT makes repeat calls reuse one PendingIntent
            // and refresh its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(R.string.app_name)).setOngoing(true).setAutoCancel(true).setContentIntent(contentIntent).setContentText(getString(R.string.tap_to_stop)).build();

            // Id 888 differs from the 999 used by UiGLService, so the two notifications stay
            // separate.
            startForeground(888, notification);
        }
    }

    private int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.icon_lollipop : R.mipmap.ic_launcher;
    }

    private void showOverlay() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        readScreenMetrics();
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and keys reach the apps
        // underneath, while the MATCH_PARENT size with LAYOUT_NO_LIMITS lets the cat be drawn over
        // the whole screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.layout_animation_cat, null);
        animationView = (CatCustomAnimationView) overlayView.findViewById(R.id.animation_view);
        animationView.setClickable(false);
        animationView.setHitListener(this);

        // sprite setup requires metrics, wait until after first layout pass
        animationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so sprite setup and the sound run once, on
                // the first layout pass, and not again on later relayouts.
                animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animationView.setupSprite(animationView.getMeasuredWidth(), animationView.getMeasuredHeight());
                if (AppSettings.isSoundEnabled(CatSoundService.this)) {
                    startAngrySound();
                }

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            overlayView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        windowManager.addView(overlayView, lp);
        overlayShown = true;
    }

    private void readScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        sizeLevel = AppSettings.getSize(this);
        speedLevel = AppSettings.getSpeed(this);
        // Worked example: a speed level of 2 or more gives 10, and a level of 1 or less gives 30.
        frameDelay = speedLevel > 1 ? 10 : (speedLevel > 1 ? 20 : 30);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // onDestroy can run before the delayed overlay ever appeared, so each step checks for null
        // first.
        if (animationView != null)
            animationView.reset();
        if (windowManager != null && overlayView != null) {
            try {
                // removeView throws if the view is not attached; the exception is only logged, and
                // overlayShown is cleared either way in finally.
                windowManager.removeView(overlayView);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                overlayShown = false;
            }
        }
        releaseMediaPlayer();

        super.onDestroy();
    }
}
