/*
 * Gives a client in the same process the service object itself, through getService.
 */
package com.telsario.literature.download;

import android.os.Binder;

/**
 * What binding to ChaptersDownloadService returns: the service itself.
 */
public class ChaptersDownloadBinder extends Binder {

    private final ChaptersDownloadService service;

    public ChaptersDownloadBinder(ChaptersDownloadService service) {
        this.service = service;
    }

    public ChaptersDownloadService getService() {
        return service;
    }
}
