/*
 * Stores the drawing colour as an int in the default shared preferences, returning a fixed default
 * until a colour has been saved.
 */
package com.pelrario.catinphone.animalphotoframes.sprites;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The drawing colour, kept in the default preferences as "color_1".
 */
public class ColorHelper {

    public static int getColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("color_1", -845543);
    }

    public static void saveColor(Context context, int color) {
        // apply() writes to disk in the background, but a following getColor already sees the new
        // value from the in-memory preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("color_1", color).apply();
    }
}
