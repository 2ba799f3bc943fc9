package com.google.firebase;

import android.content.Context;

/**
 * Stands in for Firebase's FirebaseApp (app init), which needs the Google services config and
 * servers that can't be had here.
 */
public class FirebaseApp {

    public static FirebaseApp instance;

    public final Context applicationContext;

    public FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
