/*
 * Robolectric tests that the launcher intent resolves to MainActivity and that its menu entries
 * open the expected screens. opened() clicks an entry and reports the next started intent, by
 * class for explicit intents and by action otherwise. When drawing over other apps is denied,
 * entries 1 and 2 must open the overlay permission settings instead of their prank screens.
 */
package com.pelrario.catinphone;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.pelrario.catinphone.animalphotoframes.screens.FrameSelectionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private String opened(MainActivity activity, int index) {
        // The menu entries are looked up as siblings of the toolbar in its parent view. The tests
        // click indexes 1 to 4 of that parent.
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.toolbar).getParent();
        menu.getChildAt(index).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Explicit intents report their target class, while a settings request has no component
        // and carries only an action, so the action is returned instead.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void launcherOpensMainMenuAndItsFourFeatures() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity resolved for the launcher intent in this package must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name);

        // The permission is granted before setup, so entries 1 and 2 go straight to their prank
        // screens.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(SetUpCatActivity.class.getName(), opened(activity, 1));
        assertEquals(CatSoundActivity.class.getName(), opened(activity, 2));
        assertEquals(StarterTalkingCatActivity.class.getName(), opened(activity, 3));
        assertEquals(FrameSelectionsActivity.class.getName(), opened(activity, 4));
    }

    @Test
    public void overlayPranksAskForTheDrawOverAppsPermissionFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened(activity, 1));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened(activity, 2));
    }
}
