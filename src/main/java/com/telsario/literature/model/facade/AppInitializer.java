package com.telsario.literature.model.facade;

import android.content.Context;

import com.telsario.literature.model.data.local.AppSettings;

/**
 * Facade for application startup.
 */
public class AppInitializer {

    /**
     * Returns the one shared instance, created on first call through SingletonHolder.
     */
    public static AppInitializer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Initializes the application settings.
     *
     * @param context application context
     */
    public void init(Context context) {
        AppSettings.getInstance().init(context);
    }

    /**
     * The JVM runs this holder's initializer once, on first access, even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final AppInitializer INSTANCE = new AppInitializer();
    }
}
