/*
 * Entry screen for the talking cat: it checks for or requests the microphone permission, opens
 * TalkingCat when the permission is granted, and closes itself either way.
 */
package com.pelrario.catinphone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.pelrario.catinphone.talkingcat.TalkingCat;

/**
 * Asks for the microphone, which TalkingCat records, then opens TalkingCat.
 */
public class StarterTalkingCatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the permission already granted no prompt shows; otherwise the request, with code 1,
        // is answered in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            openTalkingCat();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as refused and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openTalkingCat();
        else
            finish();
    }

    private void openTalkingCat() {
        startActivity(new Intent(this, TalkingCat.class));
        // Finishing here keeps this blank screen out of the back stack.
        finish();
    }
}
