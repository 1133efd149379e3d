package com.cyvalor.eunited.utils;

import android.app.Application;

/**
 * The application; {@link #instance} gives code without a Context of its own the app's Context.
 */
public class App extends Application {

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
