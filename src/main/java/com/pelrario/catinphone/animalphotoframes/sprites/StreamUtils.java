package com.pelrario.catinphone.animalphotoframes.sprites;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * Closes a stream that may be null, ignoring a failure to close.
     */
    public static void close(Closeable stream) {
        // A null stream, left by a failed open, is skipped so that finally blocks can call this
        // without a check.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
