/*
 * Keeps static references to the running Application and its Resources, set in onCreate, so code
 * without a Context can reach them; both are null until onCreate has run.
 */
package com.fenrorex.safety_keeper.en.utils;

import android.app.Application;
import android.content.res.Resources;

public class App extends Application {

    public static App instance;

    public static Resources appResources;

    public static App getInstance() {
        return instance;
    }

    public static Resources getAppResources() {
        return appResources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appResources = getResources();
    }
}
