package com.draronex.app.antiloster.utils;

import android.content.Context;

/**
 * Holds the application context; set once by the Application class.
 */
public class AppContext {

    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context, so holding it statically keeps no activity alive. get
        // returns null before init.
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }
}
