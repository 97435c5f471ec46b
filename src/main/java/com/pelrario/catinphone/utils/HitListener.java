/*
 * Callback for reporting a tap's score through onHit and a game reset through onReset.
 */
package com.pelrario.catinphone.utils;

public interface HitListener {
    void onHit(int score);
    void onReset();
}
