/*
 * Backs the settings screen with cache and version work. getCacheSize and clearCache act on the
 * image pipeline's caches on the caller's thread. loadVersion builds a signed request from the
 * stored user, runs it on an IO thread and delivers the result to the view on the main thread.
 * detachView clears the view reference, and the asynchronous callbacks check for that before
 * calling back.
 */
package com.telsario.literature.ui.mine.setting;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.model.facade.VersionRepository;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

public class SettingPresenter implements SettingContract.SettingPresenterContract {

    /**
     * Set to null by detachView; the version callbacks return early when it is null.
     */
    private SettingContract.SettingView view;
    private Context context;

    public SettingPresenter(SettingContract.SettingView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void start() {

    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Clears the pipeline's memory and disk caches, then reports through the view. Any exception
     * leads to the failure toast and leaves the displayed size unchanged.
     */
    public void clearCache() {
        try {
            ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
            imagePipeline.clearMemoryCaches();
            imagePipeline.clearDiskCaches();
            imagePipeline.clearCaches();
            ToastUtils.showToast(view.getViewContext(), "清除成功");
            // "0M" is the same text getCacheSize returns for an empty cache, and it is what the
            // activity's clear-cache click compares against.
            view.showCacheSize("0M");
        } catch (Exception e) {
            ToastUtils.showToast(view.getViewContext(), "清除失败");
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public String getCacheSize() {
        // Trimming first means getSize measures the cache after it has been trimmed to its
        // minimum.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();
        long filesize = com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        // A size of zero or less gives "0M"; otherwise the byte count is passed to the formatter
        // as a string.
        return filesize > 0 ? ToastUtils.formatFileSize(String.valueOf(filesize)) : "0M";
    }


    public void loadVersion() {
        UserInfo info = UserManager.getInstance().getUserInfo();
        String name = UserManager.getInstance().getMaskedUserName();
        // The uuid and the current time in milliseconds are combined into the sign, and all three
        // are sent with the request.
        String uuid = ToastUtils.getUuid();
        com.telsario.literature.utils.AppLog.debug("_uud:" + uuid);
        String timestamp = "" + System.currentTimeMillis();
        String sign = ToastUtils.getSign(uuid, timestamp);
        // The request is subscribed on the IO scheduler and its callbacks run on the Android main
        // thread, so they may touch views.
        VersionRepository.getInstance().checkVersion(name, info.platForm, info.token, info.unionId, info.openId, sign, uuid, timestamp)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Called from onNext with the cast result. A non-zero clientid becomes the
                    // stored cid only when the current cid is "0", and the server's user info
                    // replaces the stored one only for a guest. The view is updated even when data
                    // is null.
                    public void onVersionLoaded(VersonData data) {
                        if (view == null) return;
                        if (data != null && data.clientid != 0) {
                            if ("0".equals(UserManager.getInstance().getCid().trim())) {
                                UserManager.getInstance().setCid(data.clientid + "");
                            }
                            if (UserManager.getInstance().isGuest() && data.userInfo != null) {
                                UserManager.getInstance().setUserInfo(data.userInfo);
                            }
                        }
                        view.showVersion(data);

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        // Passing null makes showVersion leave the update row unchanged.
                        view.showVersion(null);

                    }

                    @Override
                    public void onNext(Object value) {
                        // Treats each emitted item as a version response and hands it to
                        // onVersionLoaded.
                        onVersionLoaded((VersonData) value);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
