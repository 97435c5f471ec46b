/*
 * Robolectric tests for the screen shown when a prank ends. With one prank service reported as
 * running, creating the activity must send that service a stop action, show a stopped message and
 * offer the other prank. Each test first calls setRunning so the shadow ActivityManager reports a
 * single service before setupActivity runs. The tests then check that starting the other prank
 * asks for the overlay permission first, that coming back from settings opens the matching prank
 * screen, that the promoted apps are shown, and that only an OK child result finishes the screen.
 */
package com.pelrario.catinphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrario.catinphone.service.CatSoundService;
import com.pelrario.catinphone.service.ServiceActions;
import com.pelrario.catinphone.service.UiGLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CatPrankNotificationActivityTest {

    /**
     * Replaces the shadow running-service list with one entry rather than adding to it, so a
     * service set earlier in the same test, as in the loop of the grant test, is no longer
     * reported as running.
     */
    static void setRunning(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(getApplication(), service);
        shadowOf((ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Checks the whole stop path for one service: stopped is the string expected in the top text
     * and otherPrank the label offered for the other prank. For example, a running UiGLService
     * must give the cat-in-phone stopped text and the cat sound prank label.
     */
    private static void assertStopsAndShows(Class<?> service, int stopped, int otherPrank) {
        setRunning(service);
        Activity activity = Robolectric.setupActivity(CatPrankNotificationActivity.class);
        // The first service intent the activity starts must be the stop request, aimed at the
        // class of the running service.
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(service.getName(), stop.getComponent().getClassName());
        assertEquals(ServiceActions.stopAction, stop.getAction());
        assertEquals(activity.getString(stopped), ((TextView) activity.findViewById(R.id.toptxt)).getText().toString());
        assertEquals(activity.getString(otherPrank),
                ((TextView) activity.findViewById(R.id.textcatprank)).getText().toString());
    }

    @Test
    public void stopsTheRunningCatInPhonePrank() {
        assertStopsAndShows(UiGLService.class, R.string.cat_in_phone_prank_has_stopped, R.string.cat_sound_prank);
    }

    @Test
    public void stopsTheRunningCatSoundPrank() {
        assertStopsAndShows(CatSoundService.class, R.string.cat_roar_prank_has_stopped, R.string.label_cat_in_phone_prank);
    }

    @Test
    public void startPrankAsksForTheOverlayPermissionFirst() {
        setRunning(CatSoundService.class);
        CatPrankNotificationActivity activity = Robolectric.setupActivity(CatPrankNotificationActivity.class);
        // The overlay permission is changed after setup, so only the startPrank calls see it:
        // while it is denied the overlay settings screen must open, and once it is granted the
        // setup screen opens directly.
        ShadowSettings.setCanDrawOverlays(false);
        activity.startPrank(null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        activity.startPrank(null);
        assertEquals(SetUpCatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantingTheOverlayPermissionInSettingsOpensThePrankScreen() {
        for (Class<?> stopped : new Class<?>[]{CatSoundService.class, UiGLService.class}) {
            setRunning(stopped);
            CatPrankNotificationActivity activity = Robolectric.setupActivity(CatPrankNotificationActivity.class);
            ShadowSettings.setCanDrawOverlays(false);
            activity.startPrank(null);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            ShadowSettings.setCanDrawOverlays(true);
            // Settings answers with RESULT_CANCELED while the permission is now granted. Expecting
            // the prank screen anyway means the activity must check the permission again instead
            // of relying on the result code.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            Intent prank = shadowOf(activity).getNextStartedActivity();
            // The prank opened is always the other one: after the cat sound prank stopped it is
            // SetUpCatActivity, and after the cat in phone prank stopped it is CatSoundActivity.
            Class<?> expected = stopped == CatSoundService.class ? SetUpCatActivity.class : CatSoundActivity.class;
            assertEquals(expected.getName(), prank.getComponent().getClassName());
            // leaving the prank screen without starting it opens nothing more
            shadowOf(activity).receiveResult(prank, Activity.RESULT_CANCELED, null);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void showsSixPromotedApps() {
        Activity activity = Robolectric.setupActivity(CatPrankNotificationActivity.class);
        // The six promoted apps are counted as the direct children of the adViewBottom container.
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.adViewBottom)).getChildCount());
    }

    @Test
    public void onlyAnOkChildResultClosesTheScreen() {
        CatPrankNotificationActivity activity = Robolectric.setupActivity(CatPrankNotificationActivity.class);
        // startStopCat starts a child activity, and its intent is used to deliver two results in
        // turn: CANCELED must leave the screen open, while OK must finish it.
        activity.startStopCat(null);
        Intent child = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(child, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(child, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
