package com.b;

import android.content.Context;

/**
 * Stand-in for an unknown outside library that UserManager initialises with the application
 * context: a() answers the library once a(Context) has run and throws NullPointerException before.
 */
public class c_2 {

    private static Context context;

    public static Context a() {
        if (context == null) {
            throw new NullPointerException("not initialised");
        }
        return context;
    }

    public static void a(Context c) {
        context = c.getApplicationContext();
    }
}
