/*
 * Robolectric tests of the microphone gate in front of the talking cat screen. When RECORD_AUDIO
 * is denied, the starter must request it, and a granted result must start TalkingCat and finish
 * the starter. When the permission is already granted, the starter must go straight through.
 */
package com.pelrario.catinphone;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.pelrario.catinphone.talkingcat.TalkingCat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarterTalkingCatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asksForTheMicrophoneThenOpensTalkingCatOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        StarterTalkingCatActivity activity = Robolectric.setupActivity(StarterTalkingCatActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as an activity started with the
        // request-permissions action, and this test reads it from the application shadow.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        // The grant is delivered by hand with request code 1, as the system would after the user
        // accepts, so the activity must accept this request code.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TalkingCat.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTalkingCatWhenAlreadyGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StarterTalkingCatActivity activity = Robolectric.setupActivity(StarterTalkingCatActivity.class);
        // With the permission already held, no request is made, and the first started activity
        // must be TalkingCat.
        assertEquals(TalkingCat.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
