/*
 * Runs the startup screen. It checks the cached version data for a forced or optional update, asks
 * for storage and phone-state permissions, and starts the presenter's requests. It then either
 * shows a skippable advert or goes straight to MainActivity. initView starts the chain,
 * navigateNext decides whether an advert may be requested, and LoadingHandler's two message codes
 * drive the screen: 0x3E9 shows the advert and 0x3E8 runs its one-second countdown. The stored
 * time "ad_again_will" is shared by navigateNext and handleTick to space adverts apart.
 */
package com.telsario.literature.ui.loading;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BaseDialog;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.ui.home.MainActivity;
import com.telsario.literature.model.facade.AppInitializer;
import com.telsario.literature.utils.ApkDownloader;
import com.telsario.literature.utils.AppLog;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.view.dialog.UpdateDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class LoadingActivity extends BaseActivity implements LoadingContract.LoadingView {

    @BindView(R.id.rLayoutNoNetWork)
    RelativeLayout rLayoutNoNetWork;
    @BindView(R.id.ivLoading)
    SimpleDraweeView ivLoading;
    @BindView(R.id.tvEndTime)
    TextView tvEndTime;

    private LoadingPresenter presenter;
    private LoadingHandler handler;
    private Adverts advert;
    long startTime;

    private boolean adClosed;

    /**
     * Runs the update check on the cached version data and then the permission check, one after
     * the other. Either can lead on to navigateNext: the first through onVersionChecked, the
     * second through the offline path of startLoading.
     */
    private void requestVersion() {
        onVersionChecked(AppSettings.getInstance().getVersionData());
        checkPermissions(true);
    }
    /**
     * With a network the presenter is asked for config, startup data and messages. Without one,
     * the screen waits two seconds and moves on through scheduleJump.
     */
    private void startLoading() {
        if (ToastUtils.isNetworkConnected(false)) {
            presenter.requestConfig();

            presenter.requestStartupData();

            presenter.requestMessages();
            return;
        }
        scheduleJump(2);

    }

    /**
     * Only a non-guest user's id is bound to the push service, and only success is logged.
     */
    private void bindPushAccount() {
        if (!UserManager.getInstance().isGuest()) {
            PushServiceFactory.getCloudPushService().bindAccount(UserManager.getInstance().getUserId(), new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    AppLog.info("Aliyun", "绑定成功:" + UserManager.getInstance().getUserId());
                }

                @Override
                public void onFailed(String s, String s1) {

                }
            });
        }
    }
    /**
     * The dialog appears only on Android 6.0 and later, when isLogin is true and either permission
     * is missing; every other case starts loading at once. The dialog can't be closed by touch or
     * back, so its OK button is the only way on.
     */
    private void checkPermissions(boolean isLogin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLogin) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                RequestDialog dialog = new RequestDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                startLoading();
            }
        } else {
            startLoading();
        }
    }
    @Override
    public void onAdClosed() {
        adClosed = true;
    }

    /**
     * An advert is requested only once the stored "ad_again_will" time has passed. Before that,
     * message 0x3E9 is posted after one second, which goes to MainActivity unless showAdvert has
     * already set an advert.
     */
    public void navigateNext() {
        bindPushAccount();
        if (System.currentTimeMillis() - AppSettings.getInstance().getLong("ad_again_will") > 0) {
            presenter.requestAdvert();
        } else {
            handler.sendEmptyMessageDelayed(0x3E9, 1000);
        }
    }

    public void handleTick(int id) {
        // Countdown tick: the number after the last space in the label is read and lowered by one.
        // Starting from the "跳过 3" set in the 0x3E9 branch, the label goes to 2, then 1, and at 0
        // jumpOver moves on about three seconds after the advert appeared.
        if (id == 0x3E8) {
            if (tvEndTime != null) {
                String text = tvEndTime.getText().toString();
                int time = Integer.parseInt(text.substring(text.lastIndexOf(" ") + 1)) - 1;
                if (time <= 0) {
                    tvEndTime.setText("跳过 0");
                    jumpOver(tvEndTime);
                    return;
                } else {
                    tvEndTime.setText("跳过 " + time);
                }
            }
            handler.sendEmptyMessageDelayed(0x3E8, 1000);
        } else if (id == 0x3E9) {
            if (tvEndTime == null) {
                return;
            }
            if (ivLoading == null) {
                return;
            }

            // With an advert and a live activity, the cover is shown, the image becomes tappable
            // and the countdown starts. Otherwise MainActivity opens without an advert.
            if (advert != null && !isFinishing()) {
                ivLoading.setClickable(true);
                tvEndTime.setText("跳过 3");
                tvEndTime.setVisibility(View.VISIBLE);

                ivLoading.setImageURI(advert.adCover);
                ivLoading.setClickable(true);
                handler.sendEmptyMessageDelayed(0x3E8, 1000);
                // again() is counted in minutes: a value of 5 stores now plus 300,000 ms, and
                // navigateNext won't request another advert before then.
                long until = System.currentTimeMillis() + advert.again() * 1000L * 60L;
                AppSettings.getInstance().putLong("ad_again_will", until);
            } else {
                tvEndTime.setVisibility(View.GONE);
                MainActivity.launch(context, null);
                finish();
            }
        }
    }

    public void scheduleJump(long delay) {
        // A one-shot timer of delay seconds whose completion runs navigateNext on the main thread.
        Observable.timer(delay, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).takeUntil(new Predicate<Long>() {

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean test(Long aLong) throws Exception {
                return isFinishing() || isDestroyed();
            }
        }).doOnComplete(() -> {
            navigateNext();
        }).subscribe();
    }

    @Override
    public void showAdvert(Adverts advert) {
        if (handler != null) {
            // The advert shows at once if more than a second has passed since initView, and
            // otherwise a full second later: at 400 ms the delay is 1000 ms, at 1500 ms it is 0.
            long duration = System.currentTimeMillis() - startTime;
            this.advert = advert;
            handler.sendEmptyMessageDelayed(0x3E9, duration > 1000 ? 0 : 1000);
        }
    }

    @Override
    public void onVersionChecked(VersonData data) {
        // Missing data or version skips every dialog and goes straight to navigateNext.
        if (null == data || null == data.version) {
            navigateNext();
            return;
        }

        AppLog.debug("clientid:" + data.clientid);
        // 判断强制升级
        int flag = -1;
        // updatestatus "1" means a forced update and "2" an optional one. "3" or any other value
        // carries on through a zero-second scheduleJump.
        switch (data.version.updatestatus) {
            case "1":
                flag = 0;
                break;

            case "2":
                flag = 1;
                break;

            case "3":
                flag = 2;
                break;
        }

        UpdateDialog dialog;
        switch (flag) {
            // Forced update: confirm and cancel both finish the activity, so the app goes no
            // further without updating. If starting the download throws, a toast is shown and the
            // activity stays open.
            case 0:
                dialog = new UpdateDialog();
                dialog.setOnUpdateListener(new UpdateDialog.OnUpdateListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            ApkDownloader.download(data.version.download);
                            finish();
                        } catch (Exception ex) {
                            ToastUtils.showToast(getContext(), "服务器出问题了!");
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                dialog.show(getSupportFragmentManager(), "FORCE_UPDATE");
                break;

            // Optional update: confirming starts the download and cancelling skips it, and both
            // carry on to navigateNext.
            case 1:
                dialog = new UpdateDialog();
                dialog.setOnUpdateListener(new UpdateDialog.OnUpdateListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            ApkDownloader.download(data.version.download);
                        } catch (Exception ex) {
                            ToastUtils.showToast(getContext(), "服务器出问题了!");
                        }
                        navigateNext();
                    }

                    @Override
                    public void onCancel() {
                        navigateNext();
                    }
                });
                dialog.show(getSupportFragmentManager(), "OPTIONAL_UPDATE");
                break;

            case 2:
                scheduleJump(0);
                break;
            default:
                scheduleJump(0);
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(params);
        }
        // The handler, presenter and start time are set before requestVersion below, whose path
        // can post messages, call the presenter and measure from startTime.
        handler = new LoadingHandler(this);
        ivLoading.setClickable(false);
        presenter = new LoadingPresenter(this);
        startTime = System.currentTimeMillis();
        rLayoutNoNetWork.setVisibility(View.GONE);
        // With cid "0" and no network, only the error view is shown; its retry comes back through
        // onRetry, which runs requestVersion again.
        if ("0".equals(UserManager.getInstance().getCid()) && !ToastUtils.isNetworkConnected(false)) {
            showErrorView("抱歉,你的应用初始化失败,请连接网络点击重试", rLayoutNoNetWork);
        } else {
            requestVersion();
        }

        AppInitializer.getInstance().init(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved
    }

    public class RequestDialog extends BaseDialog {
        public RequestDialog(Context context) {
            super(context, R.style.BasicDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_request);
            ButterKnife.bind(this);
        }

        @OnClick({R.id.btRequestOK})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btRequestOK:
                    dismiss();
                    RxPermissions permissions = new RxPermissions(LoadingActivity.this);
                    // requestEach emits one result per permission, so with two permissions
                    // startLoading runs once for each result, whether it was granted or denied.
                    permissions
                            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE
                            )
                            .subscribe(permission -> {
                                startLoading();
                                if (permission.granted) {
                                    return;
                                }
                                boolean showRationale = permission.shouldShowRequestPermissionRationale;
                            });
                    break;
            }
        }
    }

    @OnClick({R.id.tvEndTime, R.id.ivLoading})
    public void jumpOver(View view) {
        handler.removeMessages(0x3E8);
        MainActivity.launch(context, view.getId() == R.id.ivLoading ? advert : null);
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        requestVersion();
    }

    /**
     * Holds the activity weakly, so queued delayed messages don't keep a finished activity in
     * memory; each message's what code goes to handleTick.
     */
    private static class LoadingHandler extends Handler {

        private WeakReference<LoadingActivity> activity;

        public LoadingHandler(LoadingActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            activity.get().handleTick(msg.what);
        }
    }

    @Override
    protected void onDestroy() {
        // Every pending message, both countdown ticks and the delayed advert step, is dropped
        // before the presenter detaches.
        if (handler != null) {
            handler.removeMessages(0x3E8);
            handler.removeCallbacksAndMessages(null);
        }
        presenter.detachView();
        super.onDestroy();
    }
}
