/*
 * Stores the app's user settings in one private SharedPreferences file named by the app_name
 * string resource, opening it anew on every call. Each getter supplies its own default for a key
 * that was never written. Each setter saves through commit(), which writes to disk before
 * returning, and its success result is ignored.
 */
package com.pelrario.catinphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrario.catinphone.R;

public class AppSettings {

    public static int getSpeed(Context context) {
        // Returns 1 while the "speed" key is unset.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getInt("speed", 1);
    }

    public static int getSize(Context context) {
        // Returns 2 while the "size" key is unset.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getInt("size", 2);
    }

    public static void setSound(Context context, boolean enabled) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        // Writes the same "sound" key as setSoundEnabled, so the two setters have the same effect.
        editor.putBoolean("sound", enabled);
        editor.commit();
    }

    public static boolean isSound(Context context) {
        // Shares the "sound" key with isSoundEnabled but defaults to false, so before either
        // setter runs this returns false while isSoundEnabled returns true.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getBoolean("sound", false);
    }

    public static void setNotification(Context context, boolean enable) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("notification", enable);
        editor.commit();
    }

    public static boolean isNotification(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getBoolean("notification", true);
    }

    public static void setSoundDelayTime(Context context, int delayTime) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putInt("sound_delay_time", delayTime);
        editor.commit();
    }

    public static int getSoundDelayTime(Context context) {
        // Returns 30000 while the key is unset, and the stored int unchanged otherwise.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("sound_delay_time", 30000);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("sound", enabled);
        editor.commit();
    }

    public static boolean isSoundEnabled(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("sound", true);
    }
}
