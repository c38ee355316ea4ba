package com.telsario.literature;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for ReaderApplication: Fresco's native loader is put in test mode first.
 */
public class TestReaderApplication extends ReaderApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
