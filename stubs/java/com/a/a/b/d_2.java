// Stand-in for an outside image loading library, written for this project: it decodes image files.
package com.a.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    /** The picture of the image file at path, or null when it cannot be decoded. */
    public Bitmap a(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
