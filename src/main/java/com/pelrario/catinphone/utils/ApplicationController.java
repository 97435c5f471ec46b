package com.pelrario.catinphone.utils;

import android.app.Application;

public class ApplicationController extends Application {

    private static ApplicationController instance = null;

    /**
     * The instance is null until onCreate runs, so nothing may read it before the Application is
     * created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
