/*
 * Runs the screen shown after a prank ends. On creation it stops whichever prank service is still
 * running, labels itself for the cat-sound or cat-in-phone variant according to catSoundStopped,
 * fills a promo strip and may show an AdManager ad. Buttons start the other prank, restart the
 * same one or open other screens, and the overlay-needing screens first go through the
 * draw-over-apps permission flow. Request codes tie the flows together: 300 and 400 come back from
 * the overlay settings and are routed to onRequestPermissionsResult, while an OK result for 500,
 * 600, 1000 or 1001 closes this screen. catSoundStopped is the only per-instance state, read by
 * startPrank and startStopCat.
 */
package com.pelrario.catinphone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.PromoAppsHelper;
import com.pelrario.catinphone.animalphotoframes.data.FrameData;
import com.pelrario.catinphone.animalphotoframes.screens.FrameSelectionsActivity;
import com.pelrario.catinphone.service.CatSoundService;
import com.pelrario.catinphone.service.ServiceActions;
import com.pelrario.catinphone.service.UiGLService;

/**
 * Screen shown after a prank stops, offering a restart plus promoted apps; catSoundStopped picks
 * between the cat-sound and cat-in-phone variants.
 */
public class CatPrankNotificationActivity extends AppCompatActivity {

    /**
     * First taken from the "intentfromservice" extra in onCreate, then possibly overwritten by
     * syncPrankState from the services actually running.
     */
    private boolean catSoundStopped = false;

    /**
     * featureKeys, featureTitles, featurePackages and featureIcons in onCreate are parallel
     * arrays: index i in each describes the same promoted app, so all four must keep the same
     * length and order (ten entries each).
     */
    private static String[] featureKeys = {"callerlocation", "cutpaste", "babydrinkmilk", "dots", "makeghost",
            "nameart","snakephone", "babyinphone", "pets", "buzzer"};
    private static String []featureTitles = {"Caller Location","Cut Paste Photos","Baby Drink Milk","Dot to Dots","Ghost Booth"
            ,"Name Art","Snake in Phone","Baby in Phone",	"Virtual Pets","Buzzer Button"};

    private static String []featurePackages = {
                                                   "com.mah.calldetailscreen",
            "com.km.cutpaste.util",
            "com.pelrario.babybottledrinkingmilkprank",
            "com.herocolor.connectdotscoloring",
            "com.pelrario.makemeghost",
            "com.km.nameart",
            "com.pelrario.snakeprank",
            "com.pelrario.babyinphone",
            "com.pelrario.virtualpets",
            "com.pelrario.buzzersounds"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_prank_notification);

        // Defaults to false when the extra is missing, which selects the cat-in-phone texts unless
        // syncPrankState finds the sound service running.
        catSoundStopped = getIntent().getBooleanExtra("intentfromservice", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        // Must run before the title and the views are set, because it may flip catSoundStopped.
        syncPrankState();

        if (catSoundStopped)
        {
            getSupportActionBar().setTitle(R.string.cat_sound_titile);
        }
        else
        {
            getSupportActionBar().setTitle(R.string.title_cat_in_phone_prank);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The views advertise the other prank: after the sound prank stopped, the paw icon and
        // cat-in-phone label are shown, and the reverse otherwise.
        if (catSoundStopped) {
            ((ImageView) findViewById(R.id.catprank))
                    .setImageResource(R.drawable.ic_pawicon);
            ((TextView) findViewById(R.id.textcatprank))
                    .setText(R.string.label_cat_in_phone_prank);
            ((TextView) findViewById(R.id.toptxt))
                    .setText(R.string.cat_roar_prank_has_stopped);

        }
        else
        {
            ((ImageView) findViewById(R.id.catprank))
                    .setImageResource(R.drawable.ic_popupprank);
            ((TextView) findViewById(R.id.textcatprank))
                    .setText(R.string.cat_sound_prank);
            ((TextView) findViewById(R.id.toptxt))
                    .setText(R.string.cat_in_phone_prank_has_stopped);
        }


        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adViewBottom);
        Integer[] featureIcons = new Integer[]{R.drawable.callerlocation,
                R.drawable.cutpaste,
                R.drawable.babydrinkmilk,
                R.drawable.dots,
                R.drawable.makeghost,
                R.drawable.nameart,
                R.drawable.snakephone,
                R.drawable.babyinphone,
                R.drawable.pets,
                R.drawable.buzzer};

        // Hands the container, the count 6 and the four parallel arrays to PromoAppsHelper, which
        // fills adContainer.
        PromoAppsHelper.addPromoApps(getApplication(), adContainer, 6, featureKeys,featureTitles,featurePackages,featureIcons);

        // Shows an AdManager ad only when one is reported ready; otherwise the screen just opens.
        if (AdManager.isAdReady(getApplication()))
        AdManager.showAd();

    }


    @Override
    public void onBackPressed()
    {


        // When a back-press ad is ready it is shown in place of the normal back handling, so that
        // press does not close the screen; default back runs only when none is ready.
        if (AdManager.isBackPressAdReady(getApplication()))
        {
            AdManager.showBackPressAd(this);
        }
        else
        {
            super.onBackPressed();
        }
    }


    /**
     * Whichever prank service is still running is stopped, and catSoundStopped is set to match. The
     * UI overlay service is checked first, so it wins if both run.
     */
    public void syncPrankState()
    {
        if (isServiceRunning(UiGLService.class)) {
            catSoundStopped = false;
            // startPrankService(false) sends stop to both UiGLService and CatSoundService, so both
            // are stopped in this branch.
            startPrankService(false);
        }
        else if (isServiceRunning(CatSoundService.class)) {
            catSoundStopped = true;
            stopCatSoundService();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up opens MainActivity and finishes this screen; other items go only to the default
        // handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openCatSoundScreen() {

        // From API 23 an overlay needs the draw-over-apps permission; without it the user is sent
        // to the settings screen under request code 300, and the follow-up is keyed by that code.
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (!Settings.canDrawOverlays(this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 300);
            }
            else
            {
                Intent intent = new Intent(this, CatSoundActivity.class);
                // Request code 1000 is what onActivityResult matches to close this screen after a
                // successful return.
                startActivityForResult(intent, 1000);
            }
        } else {
            Intent intent = new Intent(this, CatSoundActivity.class);
            startActivityForResult(intent, 1000);
        }

    }


    /**
     * Same permission flow as openCatSoundScreen but for SetUpCatActivity, using 400 for the
     * settings round trip and 1001 for the screen itself.
     */
    public void openSetUpCatScreen()
    {

        if (Build.VERSION.SDK_INT >= 23)
        {
            if (!Settings.canDrawOverlays(this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 400);
            }
            else
            {
                Intent intent = new Intent(this, SetUpCatActivity.class);
                startActivityForResult(intent, 1001);
            }
        } else {
            Intent intent = new Intent(this, SetUpCatActivity.class);
            startActivityForResult(intent, 1001);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Overlay permission is granted through a settings screen, not a runtime dialog, so codes
        // 400 and 300 here only re-check canDrawOverlays when that screen returns (see
        // onActivityResult). Case 200 takes no action either way.
        switch (requestCode) {
            case 200: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Permission was denied or request was cancelled
                    if (Build.VERSION.SDK_INT == 14) {

                    }
                    else if (Build.VERSION.SDK_INT == 15)
                    {


                    }
                }
            }
            break;

            case 400: {

                if (Build.VERSION.SDK_INT >= 23)
                {
                    // The permission is re-read here because the settings screen returns no grant
                    // result; if it is still missing, nothing more happens and the user stays on
                    // this screen.
                    if (Settings.canDrawOverlays(this))
                    {
                        Intent intent = new Intent(this, SetUpCatActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                }
            }
            break;

            case 300: {

                if (Build.VERSION.SDK_INT >= 23)
                {
                    if (Settings.canDrawOverlays(this))
                    {
                        Intent intent = new Intent(this, CatSoundActivity.class);
                        startActivityForResult(intent, 1000);
                    }
                }
            }
            break;

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Reopens the prank that stopped: CatSoundActivity under 600 when catSoundStopped, otherwise
     * SetUpCatActivity under 500, opening the screen directly without the overlay permission step.
     */
    public void startStopCat(View view)
    {

        if (catSoundStopped)
        {
            Intent intent = new Intent(this, CatSoundActivity.class);
            startActivityForResult(intent, 600);
        }
        else
        {
            Intent intent = new Intent(this, SetUpCatActivity.class);
            startActivityForResult(intent, 500);
        }

    }




    /**
     * Matches by fully qualified class name against the running-services list; Integer.MAX_VALUE
     * is passed as the limit so no running service is cut off by it.
     */
    private boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Stop is requested by sending an intent carrying stopAction through startService, the same
     * path used for start.
     */
    public void stopCatSoundService() {
        Intent intent = new Intent(this, CatSoundService.class);
        intent.setAction(ServiceActions.stopAction);
        startService(intent);
    }


    /**
     * With start true only UiGLService gets startAction; with false, stopAction goes to both
     * UiGLService and CatSoundService.
     */
    public void startPrankService(boolean start)
    {
        if (start)
        {
            Intent intent = new Intent(this, UiGLService.class);
            intent.setAction(ServiceActions.startAction);
            startService(intent);


        }
        else
        {
            Intent intent = new Intent(this, UiGLService.class);
            intent.setAction(ServiceActions.stopAction);
            startService(intent);

            intent = new Intent(this, CatSoundService.class);
            intent.setAction(ServiceActions.stopAction);
            startService(intent);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of the four prank request codes returning RESULT_OK closes this screen; cancelled
        // results and other codes leave it open.
        if (resultCode == RESULT_OK)
        {

            if (requestCode == 1000) {
                finish();
            } else if (requestCode == 1001) {
                finish();
            } else if (requestCode == 500) {
                finish();
            } else if (requestCode == 600) {
                finish();
            }


        }
        // The overlay settings screen answers here, whatever the user did there.
        if (requestCode == 300 || requestCode == 400) {
            // Empty arrays are enough because cases 300 and 400 only re-check canDrawOverlays and
            // never read the grant results.
            onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        }
    }

    /**
     * Opens the opposite prank from the one that just stopped: when catSoundStopped, the setup
     * screen is offered.
     */
    public void startPrank(View view)
    {
        if (catSoundStopped)
        {
            openSetUpCatScreen();
        }
        else
        {
            openCatSoundScreen();
        }
    }


    public void startAnimalFrame(View view)
    {
        openFrameSelections();
    }


    public void startTalkingCat(View view)
    {
        startTalkingCat();
    }

    private void startTalkingCat() {

        Intent intent = new Intent(this, StarterTalkingCatActivity.class);
        startActivity(intent);
    }


    /**
     * The frame screen gets no intent extras; it is set up only through FrameData's static flags,
     * reset here to no selection and hasPhoto true.
     */
    private void openFrameSelections()
    {

        FrameData.hasSelection=false;
        FrameData.hasPhoto=true;

        Intent i=new Intent();
        i.setClass(this,FrameSelectionsActivity.class);
        startActivity(i);
    }

}
