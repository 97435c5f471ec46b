/*
 * Setup screen for the cat prank: a switch bound to the stored notification setting, and one
 * button that starts or stops UiGLService depending on whether it is already running, then closes
 * the screen.
 */
package com.pelrario.catinphone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.pelrario.catinphone.service.ServiceActions;
import com.pelrario.catinphone.service.UiGLService;
import com.pelrario.catinphone.utils.AppSettings;

/**
 * Setup screen for the cat-in-phone prank: notification toggle, and starting or stopping
 * UiGLService.
 */
public class SetUpCatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_cat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_cat_in_phone_prank);

        SwitchCompat notificationToggle = (SwitchCompat) findViewById(R.id.enableNotificationToggle);
        // The switch starts from the stored value, and each change is saved at once with no
        // confirm step.
        notificationToggle.setChecked(AppSettings.isNotification(this));
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppSettings.setNotification(SetUpCatActivity.this, isChecked);
            }
        });
    }

    // Start acts as a toggle: a running prank is stopped, otherwise it is started and RESULT_OK
    // tells the caller to close too.
    public void onClickStart(View view)
    {
        Intent intent = new Intent(this, UiGLService.class);
        // Whether the service runs is decided by scanning the system's running service list, not
        // by any flag kept here.
        if (isServiceRunning(UiGLService.class))
        {
            intent.setAction(ServiceActions.stopAction);
            // Stopping leaves the result at its default, RESULT_CANCELED, so the caller is not
            // told to close.
            startService(intent);
        }
        else
        {
            intent.setAction(ServiceActions.startAction);
            startService(intent);
            setResult(RESULT_OK);
        }
        // Both branches close the screen once the intent is sent.
        finish();
    }

    private boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lifts the cap on how many running services are returned, and matching
        // is by full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up closes this screen without setting a result.
        finish();
        return true;
    }
}
