/*
 * Application subclass that, as the process starts, stores itself in a static field and configures
 * the shared ImageLoader with its default settings.
 */
package com.pelrario.catinphone.utils;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ApplicationController extends Application {

    private static ApplicationController instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This has to run before any image is loaded through ImageLoader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

}
