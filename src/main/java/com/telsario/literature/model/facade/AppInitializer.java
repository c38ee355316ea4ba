package com.telsario.literature.model.facade;

import android.content.Context;

import com.telsario.literature.model.data.local.AppSettings;

/**
 * Facade for application startup.
 */
public class AppInitializer {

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

    private static class SingletonHolder {
        private static final AppInitializer INSTANCE = new AppInitializer();
    }
}
