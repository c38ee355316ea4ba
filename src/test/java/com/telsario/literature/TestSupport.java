package com.telsario.literature;

import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.data.local.BookDbManager;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.stub.BookServer;
import com.telsario.literature.utils.constants.CachePaths;
import com.telsario.literature.utils.manager.UserManager;

import java.io.File;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The stand-in server, started once per test JVM, with the app pointed at it; RxJava made synchronous.
 */
public final class TestSupport {

    private static BookServer server;

    public static synchronized BookServer server() {
        if (server == null) {
            try {
                server = BookServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("literature.api", server.baseUrl());
            System.setProperty("literature.wechat", server.baseUrl());
            System.setProperty("literature.qq", server.baseUrl());
        }
        return server;
    }

    public static void syncRx() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    /** Saved chapters (files and cache rows) outlive a test, as on a device; this drops them. */
    public static void deleteSavedChapters() {
        delete(new File(CachePaths.chapterDir));
        BookDbManager.getInstance().getWritableDatabase().delete("chapter_cache", null, null);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Signs a new WeChat user in on the server and makes it the app's user; returns its user name. */
    public static String login(String openId) {
        server();
        UserInfo user = UserRepository.getInstance().loginByThird("wechat", openId, "token", openId).blockingFirst();
        UserManager.getInstance().setUserInfo(user);
        return user.userName;
    }
}
