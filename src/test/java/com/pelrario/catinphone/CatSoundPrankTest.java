/*
 * Robolectric tests that follow the cat sound prank from its settings screen through
 * CatSoundService. Save sends a start intent, the service is built from that intent, and the main
 * looper is advanced in whole seconds to watch the overlay cat appear after the delay, play its
 * sound and end its run. setUp registers the angrycat raw resource with ShadowMediaPlayer and
 * records every MediaPlayer created, so tests can tell whether any sound started. cat() finds the
 * overlay among the windows held by the shadow window manager. The last test checks that each
 * choice in the time dialog is saved and shown again.
 */
package com.pelrario.catinphone;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrario.catinphone.service.CatSoundService;
import com.pelrario.catinphone.service.ServiceActions;
import com.pelrario.catinphone.utils.AppSettings;
import com.pelrario.catinphone.view.CatCustomAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatSoundPrankTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // ShadowMediaPlayer can only prepare a data source it has been told about. The URI is
        // built from the package name and the resource id, and MediaInfo gives a 60000 ms duration
        // with a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.angrycat),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each player created during a test is appended here, so an empty list means no sound was
        // started and get(0) is the first player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Save on the settings screen (default delay 30 s), then the service runs the intent Save sent. */
    private ServiceController<CatSoundService> savePrank(boolean sound) {
        CatSoundActivity activity = Robolectric.setupActivity(CatSoundActivity.class);
        ((SwitchCompat) activity.findViewById(R.id.enableSoundToggle)).setChecked(sound);
        activity.onClickSave(null);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(ServiceActions.startAction, start.getAction());
        // The service is created and then given the Save intent with flags 0 and start id 1; later
        // commands in the tests use start id 2.
        return Robolectric.buildService(CatSoundService.class, start).create().startCommand(0, 1);
    }

    private CatCustomAnimationView cat() {
        // The overlay is added through the window manager rather than an activity, so it is looked
        // for among the shadow window manager's views. A null result means no cat window exists.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.animation_view) != null)
                return (CatCustomAnimationView) window.findViewById(R.id.animation_view);
        }
        return null;
    }

    private static void idle(int seconds) {
        // Moves the main looper's fake clock forward and runs every task that falls due, which is
        // what drives the service's delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void catComesAfterTheDelayWithItsSoundAndItsRunEndsOnTheStoppedScreen() {
        ServiceController<CatSoundService> service = savePrank(true);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // With the default 30 s delay, no cat is shown at 29 s, and one more second must bring it.
        idle(29);
        assertNull(cat());
        idle(1);
        assertNotNull(cat());
        assertEquals(R.raw.angrycat, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());

        // the host lays the overlay out but draws no window: draw it once a second as the screen would
        CatCustomAnimationView cat = cat();
        // The canvas takes the cat view's laid-out size. Drawing it once per idled second for ten
        // seconds lets its animation advance, after which the test expects the stopped screen to
        // have been launched.
        Canvas screen = new Canvas(Bitmap.createBitmap(cat.getWidth(), cat.getHeight(), Bitmap.Config.ARGB_8888));
        for (int second = 0; second < 10; second++) {
            idle(1);
            cat.draw(screen);
        }
        // The stopped screen is started from a non-activity context, so its intent is read from
        // the application shadow. The intentfromservice extra marks it as opened by the service.
        Intent stopped = shadowOf(app).getNextStartedActivity();
        assertEquals(CatPrankNotificationActivity.class.getName(), stopped.getComponent().getClassName());
        assertTrue(stopped.getBooleanExtra("intentfromservice", false));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void soundOffStartsNoPlayer() {
        savePrank(false);
        idle(30);
        assertNotNull(cat());
        assertTrue(players.isEmpty());
    }

    @Test
    public void prankStoppedDuringItsDelayShowsNoCat() {
        ServiceController<CatSoundService> service = savePrank(true);
        idle(10);
        // A stop action sent 10 s into the 30 s delay must cancel the pending cat: after another
        // 60 s there is neither an overlay nor a player.
        service.withIntent(new Intent(app, CatSoundService.class).setAction(ServiceActions.stopAction)).startCommand(0, 2);
        idle(60);
        assertNull(cat());
        assertTrue(players.isEmpty());
    }

    @Test
    public void secondStartDuringTheDelayShowsOneCat() {
        ServiceController<CatSoundService> service = savePrank(false);
        idle(10);
        // A second start 10 s into the delay must not add another overlay: after 60 s exactly one
        // window holds the animation view.
        service.withIntent(new Intent(app, CatSoundService.class).setAction(ServiceActions.startAction)).startCommand(0, 2);
        idle(60);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().stream().filter(window -> window.findViewById(R.id.animation_view) != null).count());
    }

    @Test
    public void timeDialogSavesEachChoiceAndShowsItsLabel() {
        // Each row holds the radio button id, the delay in ms expected in AppSettings, and the
        // label expected on screen. For example, radiobutton2 saves 30000 and shows in30seconds.
        int[][] choices = {{R.id.radiobutton1, 0, R.string.immediately}, {R.id.radiobutton2, 30000, R.string.in30seconds},
                {R.id.radiobutton3, 60000, R.string.in_1_min}};
        for (int[] choice : choices) {
            CatSoundActivity activity = Robolectric.setupActivity(CatSoundActivity.class);
            activity.onDelayTime(null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioGroup) dialog.findViewById(R.id.radio_group)).check(choice[0]);
            dialog.findViewById(R.id.dialogue_save_button).performClick();
            assertEquals(choice[1], AppSettings.getSoundDelayTime(app));
            assertEquals(app.getString(choice[2]), ((TextView) activity.findViewById(R.id.catSoundText)).getText().toString());

            // A fresh activity must read the saved delay back, showing the same label and checking
            // the same radio button when the dialog is reopened.
            activity = Robolectric.setupActivity(CatSoundActivity.class);
            assertEquals(app.getString(choice[2]), ((TextView) activity.findViewById(R.id.catSoundText)).getText().toString());
            activity.onDelayTime(null);
            assertEquals(choice[0], ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        }
    }
}
