/*
 * Lets the user configure and start or stop the cat sound prank. onCreate fills the screen from
 * AppSettings: the sound toggle, the delay label, a cat image cut from a sprite asset, and a
 * banner ad whose pause, resume and destroy follow the activity lifecycle. onDelayTime edits the
 * delay through a three-choice dialog, stored as 0, 30000 or 60000 milliseconds, and onClickSave
 * stores the sound flag and starts or stops CatSoundService by sending it an action. Only starting
 * sets RESULT_OK, which CatPrankNotificationActivity treats as the signal to close itself.
 */
package com.pelrario.catinphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrario.catinphone.animalphotoframes.sprites.BitmapUtils;
import com.pelrario.catinphone.service.CatSoundService;
import com.pelrario.catinphone.service.ServiceActions;
import com.pelrario.catinphone.utils.AppSettings;

public class CatSoundActivity extends AppCompatActivity {

    /**
     * Kept as a field because onClickSave reads its state when saving.
     */
    SwitchCompat soundToggle;
    private AdView adView;
    private TextView delayText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_sound_prank);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cat_sound_titile);

        soundToggle = (SwitchCompat) findViewById(R.id.enableSoundToggle);
        // Each change is written to AppSettings at once through setSoundEnabled; onClickSave also
        // stores the flag, separately, through setSound.
        soundToggle.setChecked(AppSettings.isSoundEnabled(this));
        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppSettings.setSoundEnabled(CatSoundActivity.this, isChecked);
            }
        });

        delayText = (TextView) findViewById(R.id.catSoundText);

        ImageView imageView = (ImageView) findViewById(R.id.imageview_cat_standing);
        Bitmap bitmap = BitmapUtils.decodeAssetRegion(this, "cat_sprite.png", 7, 1, 1);
        imageView.setImageBitmap(bitmap);

        int delayMillis = AppSettings.getSoundDelayTime(this);
        // Only the three stored values have labels; any other delay leaves the text as the layout
        // defines it.
        if (delayMillis == 0)
            delayText.setText(R.string.immediately);
        else if (delayMillis == 30000)
            delayText.setText(R.string.in30seconds);
        else if (delayMillis == 60000)
            delayText.setText(R.string.in_1_min);


// Lookup the AdView in the layout XML.
        adView = (AdView) findViewById(R.id.adView);


// Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // A plain request with no test device; the lifecycle methods below pause, resume and
        // destroy this AdView.
        adView.loadAd(adRequest);

        if (AdManager.isAdReady(getApplication()))
        AdManager.showAd();

    }

    @Override
    public void onBackPressed()
    {
        // Unlike CatPrankNotificationActivity, a ready ad here does not replace the back action:
        // the ad is shown and the default back handling still runs straight after.
        if (AdManager.isAdReady(getApplication()))
        AdManager.showAd();

        super.onBackPressed();

    }

    public void onDelayTime(View view)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_catprank_timechooser);
        dialog.setTitle(R.string.text_cat_sound);

        final RadioGroup group=(RadioGroup)dialog.findViewById(R.id.radio_group);

        // Turns the stored delay into a 30-second step index by integer division: 0 gives 0, 30000
        // gives 1, 60000 gives 2. Other values round down: 45000 gives 1 and checks the second
        // button, while 90000 gives 3 and checks none.
        int delaySteps = AppSettings.getSoundDelayTime(this)/(30*1000);

        switch (delaySteps)
        {
            case  0:
                group.check(R.id.radiobutton1);
                break;
            case  1:
                group.check(R.id.radiobutton2);
                break;
            case  2:
                group.check(R.id.radiobutton3);
                break;
        }

        final TextView cancelButton = (TextView) dialog.findViewById(R.id.cancelButton);
        final TextView saveButton = (TextView) dialog.findViewById(R.id.dialogue_save_button);



        // if decline button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Close dialog
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any id other than the first two buttons, including -1 when nothing is checked,
                // saves 60000.
                int id = group.getCheckedRadioButtonId();

                if (id == R.id.radiobutton1)
                {
                    AppSettings.setSoundDelayTime(CatSoundActivity.this, 0);
                    delayText.setText(R.string.immediately);
                }
                else if (id == R.id.radiobutton2)
                {
                    AppSettings.setSoundDelayTime(CatSoundActivity.this, 30000);
                    delayText.setText(R.string.in30seconds);
                }
                else
                {
                    AppSettings.setSoundDelayTime(CatSoundActivity.this, 60000);
                    delayText.setText(R.string.in_1_min);
                }

                dialog.dismiss();
            }


        });
        dialog.show();


    }


    /**
     * The running state decides the action: a running service is stopped, otherwise it is started;
     * either way the screen then finishes.
     */
    public void onClickSave(View view)
    {
        AppSettings.setSound(this, soundToggle.isChecked());

        if (isServiceRunning(CatSoundService.class))
        {
            toggleService(false);
        }
        else
        {
            toggleService(true);
        }

        finish();
    }



    private boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Only the start branch sets RESULT_OK and finishes; stopping leaves the result unset, so the
     * calling screen stays open after a stop.
     */
    public void toggleService(boolean start)
    {
        if (start)
        {
            Intent intent = new Intent(this, CatSoundService.class);
            intent.setAction(ServiceActions.startAction);
            startService(intent);
            setResult(Activity.RESULT_OK);
            finish();

        }
        else {
            Intent intent = new Intent(this, CatSoundService.class);
            intent.setAction(ServiceActions.stopAction);
            startService(intent);

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the parent activity declared for this screen within the same task.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
