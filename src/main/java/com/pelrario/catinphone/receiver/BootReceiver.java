/*
 * On any broadcast it receives, reads the boolean service_running from the app's private
 * preferences, stored under the app name string, and only when it is true sends UiGLService its
 * start action. UiGLService writes that flag on every start and stop request.
 */
package com.pelrario.catinphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrario.catinphone.R;
import com.pelrario.catinphone.service.ServiceActions;
import com.pelrario.catinphone.service.UiGLService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // get the app's preferences and check if the app was set by them to run
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // A missing flag reads as false.
        boolean isSetRunning = preferences.getBoolean("service_running", false);
        if (isSetRunning) {
            // start the service
            Intent serviceIntent = new Intent(context, UiGLService.class);
            serviceIntent.setAction(ServiceActions.startAction);
            context.startService(serviceIntent);
        }
    }
}
