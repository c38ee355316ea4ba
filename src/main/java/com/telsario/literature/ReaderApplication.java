package com.telsario.literature;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telsario.literature.model.facade.AppInitializer;
import com.telsario.literature.download.BatchChaptersDownloadService;
import com.telsario.literature.download.DownloadQueue;
import com.telsario.literature.model.bean.DownloadChaptersData;
import com.telsario.literature.utils.ThemeUtils;

import java.util.Collections;
import java.util.List;

/**
 * The application: holds the values every request sends as headers and the app-wide state.
 */
public class ReaderApplication extends Application {

    public static ReaderApplication instance;
    public static Context context;

    /** Client id the server assigned; "0" until one is known. */
    public static String clientId = "0";
    public static String channelId = "1";
    public static String tel = "";
    public static String version = "";
    public static String userAgent = "";
    public static String templateChannelId = "";
    public static String templateParam = "1";
    public static String commonParam = "1";
    public static boolean isLogin;
    /** The auto-buy switch, as AppSettings stores it (AppSettings.init and setAutoPay keep it). */
    public static boolean autoBuy;
    /** A screen of the app is in the front. */
    public static boolean isAppForeground;
    /** The download queue: ChaptersDownloadService and BatchChaptersDownloadService's plain downloads. */
    public static DownloadQueue downloadManager = new DownloadQueue();
    /** Bought chapters waiting to be downloaded (BatchChaptersDownloadService). */
    public static DownloadQueue buyManager = new DownloadQueue();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        Fresco.initialize(this);
        AppInitializer.getInstance().init(this);
        ThemeUtils.applyStoredMode();
        tel = Build.MODEL == null ? "" : Build.MODEL;
        userAgent = "Android " + Build.VERSION.RELEASE;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        if (version == null) {
            version = "";
        }
    }

    /** Queues chapter ranges of the book and starts the download service. */
    public void downloadChapters(String novelId, List<DownloadChaptersData> chapters) {
        downloadManager.addChapters(novelId, chapters);
        startService(new Intent(this, BatchChaptersDownloadService.class));
    }

    /** Queues the chapters fromCode..toCode of the book (the reader's uncached ones) and starts the download service. */
    public void downloadChapters(String novelId, String fromCode, String toCode) {
        downloadChapters(novelId, range(fromCode, toCode));
    }

    /** Queues the bought chapters startChapterCode..maxChapterCode for download and starts the download service. */
    public void recordBoughtChapters(String novelId, String startChapterCode, String maxChapterCode) {
        buyManager.addChapters(novelId, range(startChapterCode, maxChapterCode));
        startService(new Intent(this, BatchChaptersDownloadService.class));
    }

    private static List<DownloadChaptersData> range(String fromCode, String toCode) {
        DownloadChaptersData chapters = new DownloadChaptersData();
        chapters.chapterCode = fromCode;
        chapters.minChapterCode = fromCode;
        chapters.maxChapterCode = toCode;
        return Collections.singletonList(chapters);
    }
}
