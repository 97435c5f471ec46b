/*
 * Single-method callback that is handed a File once it is ready.
 */
package com.pelrario.catinphone.animalphotoframes.data;

import java.io.File;

public interface FrameCallback {
    void onFileReady(File file);
}
