/*
 * Runs the prank end to end under Robolectric: SetUpCatActivity starts UiGLService, which adds a
 * TextureView overlay, plays clips through MediaPlayer and can post a foreground notification
 * whose screen sends the stop. Every MediaPlayer created is collected and each clip is given a
 * 1000 ms length, so advancing the main looper drives playback. Other tests cover starting while
 * running, switching the notification off, and BootReceiver restarting the service only while the
 * running flag is still set.
 */
package com.pelrario.catinphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.pelrario.catinphone.receiver.BootReceiver;
import com.pelrario.catinphone.service.ServiceActions;
import com.pelrario.catinphone.service.UiGLService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatInPhonePrankTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every data source reports a 1000 ms duration and no preparation delay, so prepare
        // finishes on the next looper idle and a clip ends after one simulated second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each MediaPlayer in creation order, so players.get(0) is the first clip and
        // get(1) the next.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    // The overlay's root is the TextureView; the activities' windows share the list.
    private static List<View> overlay(UiGLService service) {
        // Copies the window manager's view list so removeIf leaves it unchanged, then keeps only
        // TextureViews to isolate the overlay.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(
                service.getSystemService(Context.WINDOW_SERVICE))).getViews());
        views.removeIf(view -> !(view instanceof TextureView));
        return views;
    }

    private static Intent startFromSetUp(boolean notification) {
        SetUpCatActivity activity = Robolectric.setupActivity(SetUpCatActivity.class);
        // The notification is on by default; clicking the toggle switches it off.
        if (!notification)
            activity.findViewById(R.id.enableNotificationToggle).performClick();
        activity.onClickStart(null);
        // Starting must finish the set-up screen with RESULT_OK and leave the service intent for
        // the test to deliver.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedService();
    }

    @Test
    public void prankPlaysTheClipsAndItsNotificationStopsIt() {
        ServiceController<UiGLService> controller =
                Robolectric.buildService(UiGLService.class, startFromSetUp(true)).create().startCommand(0, 1);
        UiGLService service = controller.get();
        assertEquals(1, overlay(service).size());

        // TextureView gets no texture under Robolectric: hand it one as the platform does.
        TextureView textureView = (TextureView) overlay(service).get(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        textureView.setSurfaceTexture(texture);
        // The listener is called by hand with a 1080 by 1920 size; the first player then has its
        // data source but does not play until the looper runs.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        assertTrue(shadowOf(players.get(0)).getDataSource() != null);
        assertFalse(players.get(0).isPlaying());
        // Idling the main looper completes the zero-delay prepare, after which the first player is
        // playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());

        // One second is the first clip's length, so by then a second player exists and plays, and
        // the TextureView has been given a transform other than identity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());
        assertFalse(textureView.getTransform(null).isIdentity());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's content intent opens CatPrankNotificationActivity; the service intent
        // that screen starts is then delivered to the same service as start id 2.
        Intent stopScreen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CatPrankNotificationActivity.class.getName(), stopScreen.getComponent().getClassName());
        // The running mark is set before the stop screen is built, and the service intent that
        // screen starts is what stops the prank.
        CatPrankNotificationActivityTest.setRunning(UiGLService.class);
        Activity stopActivity = Robolectric.buildActivity(CatPrankNotificationActivity.class, stopScreen).setup().get();
        controller.withIntent(shadowOf(stopActivity).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the stopped service must remove the overlay from the window manager.
        controller.destroy();
        assertTrue(overlay(service).isEmpty());
    }

    @Test
    public void notificationSwitchedOffPostsNone() {
        UiGLService service = Robolectric.buildService(UiGLService.class, startFromSetUp(false))
                .create().startCommand(0, 1).get();
        assertEquals(1, overlay(service).size());
        // With the notification switched off the overlay still appears but no foreground
        // notification is recorded.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void startingWhileRunningStopsThePrank() {
        // With the service marked running, the start button sends stopAction instead and the
        // set-up screen's result is RESULT_CANCELED.
        CatPrankNotificationActivityTest.setRunning(UiGLService.class);
        SetUpCatActivity activity = Robolectric.setupActivity(SetUpCatActivity.class);
        activity.onClickStart(null);
        assertEquals(ServiceActions.stopAction, shadowOf(activity).getNextStartedService().getAction());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void bootRestartsTheOverlayOnlyWhileThePrankRuns() {
        Intent start = new Intent(getApplication(), UiGLService.class).setAction(ServiceActions.startAction);
        // The process ends without a stop: the flag stays set.
        Robolectric.buildService(UiGLService.class, start).create().startCommand(0, 1).destroy();
        // A boot while the flag is still set must start the service again, and the restarted
        // service shows exactly one overlay.
        new BootReceiver().onReceive(getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent restart = shadowOf(getApplication()).getNextStartedService();
        ServiceController<UiGLService> controller = Robolectric.buildService(UiGLService.class, restart).create().startCommand(0, 1);
        assertEquals(1, overlay(controller.get()).size());

        // A stop delivered to the running service clears the flag, so the next boot starts no
        // service.
        controller.withIntent(new Intent(start).setAction(ServiceActions.stopAction)).startCommand(0, 2);
        new BootReceiver().onReceive(getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(getApplication()).getNextStartedService());
    }
}
