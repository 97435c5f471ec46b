package com.pelrario.catinphone;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.pelrario.ads.NativeAdHelper;
import com.pelrario.catinphone.animalphotoframes.data.FrameData;
import com.pelrario.catinphone.animalphotoframes.screens.FrameSelectionsActivity;

/**
 * Main menu: the four features, opened as the prank-stopped screen opens them, and a native ad
 * slot.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The ad fills the nativeAdContainer slot of the layout.
        NativeAdHelper.showNextAd((ViewGroup) findViewById(R.id.nativeAdContainer), this);
    }

    public void openCatInPhone(View view) {
        openOverlayScreen(SetUpCatActivity.class, 1001);
    }

    public void openCatSound(View view) {
        openOverlayScreen(CatSoundActivity.class, 1000);
    }

    public void openTalkingCat(View view) {
        startActivity(new Intent(this, StarterTalkingCatActivity.class));
    }

    public void openAnimalFrames(View view) {
        // The frame selection screen reads these static flags.
        FrameData.hasSelection = false;
        FrameData.hasPhoto = true;
        startActivity(new Intent(this, FrameSelectionsActivity.class));
    }

    /**
     * From API 23 an overlay needs the draw-over-apps permission; without it the user is sent to
     * the settings screen instead of the prank screen.
     */
    private void openOverlayScreen(Class<?> screen, int requestCode) {
        Intent intent = new Intent(this, screen);
        // canvasDrawOverlays exists only from API 23, so the version test must come first. Below
        // 23 the permission is granted at install.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            // The package: URI opens this app's own entry in the settings screen.
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
        }
        // The same request code goes with either intent, so the result returns under it either
        // way.
        startActivityForResult(intent, requestCode);
    }
}
