package com.telsario.literature.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.data.local.AppSettings;

/**
 * Downloads the app's update through the system DownloadManager; the download's id is kept under
 * "plato" for ApkDownloadReceiver, which opens the installer when it completes.
 */
public class ApkDownloader {

    public static void download(String url) throws Exception {
        Context context = ReaderApplication.context;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        AppSettings.getInstance().putLong("plato", manager.enqueue(request));
    }
}
