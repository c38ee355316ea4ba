package com.telsario.literature.ui.mine.setting;

import android.annotation.SuppressLint;
import android.content.Context;

import b.a.n;

import com.facebook.imagepipeline.e.g_2;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.model.facade.VersionRepository;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

public class SettingPresenter implements SettingContract.SettingPresenterContract {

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

    public void clearCache() {
        try {
            g_2 imagePipeline = com.facebook.drawee.backends.pipeline.b_2.c();
            imagePipeline.a();
            imagePipeline.b();
            imagePipeline.c();
            ToastUtils.showToast(view.getViewContext(), "清除成功");
            view.showCacheSize("0M");
        } catch (Exception e) {
            ToastUtils.showToast(view.getViewContext(), "清除失败");
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public String getCacheSize() {
        com.facebook.drawee.backends.pipeline.b_2.b().g().c();
        long filesize = com.facebook.drawee.backends.pipeline.b_2.b().g().a();
        return filesize > 0 ? ToastUtils.formatFileSize(String.valueOf(filesize)) : "0M";
    }


    public void loadVersion() {
        UserInfo info = UserManager.getInstance().getUserInfo();
        String name = UserManager.getInstance().getMaskedUserName();
        String uuid = ToastUtils.getUuid();
        g.a.a_2.c("_uud:" + uuid);
        String timestamp = "" + System.currentTimeMillis();
        String sign = ToastUtils.getSign(uuid, timestamp);
        VersionRepository.getInstance().checkVersion(name, info.platForm, info.token, info.unionId, info.openId, sign, uuid, timestamp)
                .b(b.a.h.a_2.b()).a(b.a.a.b.a_2.a())
                .b(new n() {

                    @Override
                    public void a(b.a.b.b_2 d) {

                    }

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
                    public void a(Throwable e) {
                        if (view == null) return;
                        view.showVersion(null);

                    }

                    @Override
                    public void a_(Object value) {
                        onVersionLoaded((VersonData) value);
                    }

                    @Override
                    public void d_() {
                    }
                });

    }
}
