/*
 * Settings screen that shows and edits the account, theme, auto-pay, cache and version state.
 * initData registers with EventBus and creates the SettingPresenter. It then fills each row from
 * UserManager, ThemeUtils and AppSettings, reads the cache size synchronously and asks for the
 * server version asynchronously. The presenter calls back into showVersion and showCacheSize. A
 * single onClick handles every clickable row, EventBus subscribers refresh the phone row or the
 * night icon when other screens post events, and the inner dialog confirms cache clearing before
 * delegating it to the same presenter.
 */
package com.telsario.literature.ui.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BaseDialog;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.ui.mine.login.LoginActivity;
import com.telsario.literature.ui.mine.setting.bindphone.BindPhoneActivity;
import com.telsario.literature.ui.mine.setting.personalsetting.PersonalSettingActivity;
import com.telsario.literature.utils.ApkDownloader;
import com.telsario.literature.utils.ChapterStore;
import com.telsario.literature.utils.ThemeUtils;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.view.dialog.ChooseSexActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity implements SettingContract.SettingView {

    /**
     * Filled by SettingActivity_ViewBinding. refreshBindPhone switches the four phone-row views
     * between the bound and the unbound layout.
     */
    @BindView(R.id.tvIsBind)
    TextView mTvIsBind;
    @BindView(R.id.tvBindNumber)
    TextView mTvBindNumber;
    @BindView(R.id.tvChangePhone)
    TextView mTvChangePhone;
    @BindView(R.id.btExitLogin)
    Button mBtExitLogin;
    @BindView(R.id.rlBindPhone)
    RelativeLayout mRlBindPhone;
    @BindView(R.id.ivNight)
    ImageView mIvNight;
    @BindView(R.id.ivAutoPay)
    ImageView mIvAutoPay;
    @BindView(R.id.tvCachecount)
    TextView mTvCachecount;
    @BindView(R.id.tvVersion)
    TextView mTvVersion;
    @BindView(R.id.tvUpdate)
    TextView mTvUpdate;

    /**
     * Created on the first cache-clear click that finds a non-zero size, then reused, so later
     * clicks show the same dialog instance.
     */
    CleanCashDoalog cleanCashDialog = null; //清除缓存提示窗

    private SettingPresenter presenter;
    /**
     * Kept from the last showVersion call that carried a version block, so the update click can
     * read the download address; stays null if no such response arrived.
     */
    private VersonData versionData;      //版本更新的数据
    /**
     * True only after the server reported status "1" or "2"; the tvUpdate click uses it to decide
     * whether to download.
     */
    private boolean hasUpdate = false;


    /**
     * Reads the persisted flag on every call rather than caching it, so the icon and the toggle in
     * onClick always follow AppSettings.
     */
    public boolean isAutoPayEnabled() {
        return AppSettings.getInstance().isAutoPay();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * 刷新绑定视图
     */
    public void refreshBindPhone() {
        // TextUtils.isEmpty treats both null and "" as unbound. Unbound: the whole row takes
        // clicks and shows "未绑定". Bound: the row stops taking clicks and only the change-phone
        // text does, next to the number. onClick tells the two states apart by mTvIsBind
        // visibility.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().userPhone)) {
            mRlBindPhone.setClickable(true);
            mTvChangePhone.setClickable(false);
            mTvChangePhone.setVisibility(View.GONE);
            mTvBindNumber.setVisibility(View.GONE);
            mTvIsBind.setText("未绑定");
            mTvIsBind.setVisibility(View.VISIBLE);
        } else {
            mTvIsBind.setVisibility(View.GONE);
            mRlBindPhone.setClickable(false);
            mTvChangePhone.setClickable(true);
            mTvBindNumber.setText(UserManager.getInstance().getUserInfo().userPhone);
            mTvChangePhone.setVisibility(View.VISIBLE);
            mTvBindNumber.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showVersion(VersonData data) {
        // A null response comes from the presenter's onError path; returning early leaves the
        // update text and hasUpdate as they were.
        if (data == null || data.version == null) {
            return;
        }
        versionData = data;
        // "1" and "2" both count as an update and "3" as current. Any other string matches no
        // case, so the text and hasUpdate stay unchanged even though versionData was replaced
        // above.
        switch (data.version.updatestatus) {
            case "1":
            case "2":
                hasUpdate = true;
                mTvUpdate.setText("更新");
                mTvUpdate.setTextColor(getResources().getColor(R.color.red_F06A6A));
                break;
            case "3":
                hasUpdate = false;
                mTvUpdate.setText("已是最新版本");
                mTvUpdate.setTextColor(getResources().getColor(R.color.gray_C1C1C1));
                break;
        }

    }

    @Override
    public void showCacheSize(String size) {
        mTvCachecount.setText(size);
    }

    /**
     * Only applies the theme; onClick sets the switch icon itself before calling this.
     */
    public void setNightMode(boolean isNight) {
        if (isNight) {
            ThemeUtils.applyNightMode(this);
        } else {
            ThemeUtils.applyDayMode(this);
        }
    }


    @Override
    protected void initData() {
        super.initData();
        // Paired with unregister in onDestroy; the three @Subscribe methods receive events only
        // between the two calls.
        EventBus.getDefault().register(this);
        // Must come before the presenter calls below; getPresenter returns null until this runs.
        presenter = new SettingPresenter(this, context);

        //手机绑定
        refreshBindPhone();

        //退出登录按钮
        mBtExitLogin.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
        //夜间模式
        if (ThemeUtils.isNightMode()) {
            // The blue switch image marks the on state, for night mode here and for auto-pay
            // below.
            mIvNight.setImageResource(R.mipmap.ic_blue_swnight);
        } else {
            mIvNight.setImageResource(R.mipmap.ic_swnight);
        }

        if (isAutoPayEnabled()) {
            mIvAutoPay.setImageResource(R.mipmap.ic_blue_swnight);
        } else {
            mIvAutoPay.setImageResource(R.mipmap.ic_swnight);
        }


        //缓存信息
        mTvCachecount.setText(presenter.getCacheSize());

        //当前版本信息
        mTvVersion.setText(ToastUtils.getVersionName());

        //查询服务器当前版本信息
        presenter.loadVersion();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.setting);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Subscribe
    public void onChangeNight(AppEvents.NightChangeEvent event) {
        // Reads the flag from AppSettings rather than ThemeUtils, so the icon shows whatever value
        // the sender of the change stored.
        mIvNight.setImageResource(AppSettings.getInstance().isNightMode() ? R.mipmap.ic_blue_swnight : R.mipmap.ic_swnight);
    }

    /**
     * One handler for all nine listed ids, dispatched by view id; SettingActivity_ViewBinding
     * installs a listener on each of them that forwards here.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @OnClick({R.id.btExitLogin, R.id.rlBindPhone, R.id.ivNight,
            R.id.ivAutoPay, R.id.tvUpdate,R.id.tvChangePhone, R.id.rlPersonalSetting,R.id.rlEmptyCache,R.id.rlReadSet})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btExitLogin:
                // When isActionAllowed(true) returns false the click is dropped before any logout
                // state is touched.
                if (!ToastUtils.isActionAllowed(true)) {
                    return;
                }
                // Logout clears the stored user, the in-memory user, the global login flag and
                // both ChapterStore caches, posts LOGOUT for other screens, then closes this one.
                UserRepository.getInstance().clearCurrentUser();
                UserManager.getInstance().clearUser();//退出登录
                ReaderApplication.isLogin = false;
                ChapterStore.chapterMap.clear();
                // This activity receives the event too, but onUserLoginEvent ignores the LOGOUT
                // type.
                EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.LOGOUT));
                ChapterStore.readStates.clear();
                finish();
                break;

            case R.id.rlReadSet:   //阅读偏好
                ChooseSexActivity.start(getViewContext(), false);
                break;
            case R.id.rlEmptyCache://清除缓存
                // Compares against the exact "0M" text that getCacheSize and clearCache write, so
                // an empty cache shows a toast and never opens the dialog.
                if ("0M".equals(mTvCachecount.getText().toString().trim())) {
                    ToastUtils.showToast(context, "暂无缓存!");
                    BookRepository.getInstance().getLocalBookCount();
                    return;
                } else if (cleanCashDialog == null) {
                    cleanCashDialog = new CleanCashDoalog(context);
                }
                // Outside touches cannot dismiss it; only the dialog's cancel and confirm buttons
                // close it.
                cleanCashDialog.setCanceledOnTouchOutside(false);
                cleanCashDialog.show();
                break;
            case R.id.rlBindPhone:
                // A user who is not logged in is sent to login instead of to binding.
                if (!isLogin()) {
                    LoginActivity.start(getViewContext());
                    return;
                }
                // The row takes clicks only while unbound (see refreshBindPhone), and this
                // visibility test repeats that condition.
                if (mTvIsBind.getVisibility() == View.VISIBLE) {
                    BindPhoneActivity.start(context);
                }
                break;
            case R.id.tvChangePhone:
                if (!isLogin()) {
                    LoginActivity.start(getViewContext());
                    return;
                }
                // The change-phone path for the bound state, where mTvIsBind is GONE. Both paths
                // open the same BindPhoneActivity.
                if (mTvIsBind.getVisibility() == View.GONE) {
                    BindPhoneActivity.start(context);
                }
                break;
            case R.id.ivNight:
                // Flips the current ThemeUtils state: the icon is changed first, then the new
                // theme is applied.
                if (ThemeUtils.isNightMode()) {
                    mIvNight.setImageResource(R.mipmap.ic_swnight);
                    setNightMode(false);
                } else {
                    mIvNight.setImageResource(R.mipmap.ic_blue_swnight);
                    setNightMode(true);
                }
                break;
            case R.id.rlPersonalSetting://个人设置
                if (!isLogin()) {
                    LoginActivity.start(getViewContext());
                    return;
                }

                // Requires login, like the phone rows, and passes the current user from
                // getLoginUser.
                PersonalSettingActivity.start(context, getLoginUser(), false);

                break;
            case R.id.ivAutoPay:
                // Reads the persisted flag, updates the icon, then stores the inverse.
                if (isAutoPayEnabled()) {
                    mIvAutoPay.setImageResource(R.mipmap.ic_swnight);
                    AppSettings.getInstance().setAutoPay(false);
                } else {
                    mIvAutoPay.setImageResource(R.mipmap.ic_blue_swnight);
                    AppSettings.getInstance().setAutoPay(true);
                }
                break;
            case R.id.tvUpdate://版本更新
                // Downloads only when the last check reported an update. Any exception thrown
                // while starting the download becomes a toast instead of propagating.
                if (hasUpdate && versionData != null) {
                    try {
                        ApkDownloader.download(versionData.version.download);
                    } catch (Exception e) {
                        ToastUtils.showToast(getViewContext(), "服务器出问题了!");
                    }
                } else {
                    ToastUtils.showToast(getViewContext(), "已经是最新版本了!");
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound after super.onCreate, since ButterKnife looks them up in the activity's
        // content.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in initData; without it EventBus would keep a reference to the
        // finished activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * A non-static inner class, so its confirm button can reach the enclosing activity's
     * presenter.
     */
    public class CleanCashDoalog extends BaseDialog {

        Context context;

        public CleanCashDoalog(Context context) {
            super(context, R.style.cleancash_dialog_style);
            this.context = context;
        }

        @OnClick({R.id.btCleanCancel, R.id.btCleanOK})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btCleanCancel:
                    dismiss();
                    break;
                case R.id.btCleanOK:
                    // Dismisses first, then clears. clearCache reports with a toast and resets the
                    // count text to "0M" through showCacheSize.
                    dismiss();
                    presenter.clearCache();
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout is set before ButterKnife.bind so the two button ids exist when their
            // click handlers are attached.
            this.setContentView(R.layout.dialog_clean_cache);
            ButterKnife.bind(this);
        }
    }

    @Subscribe
    public void onLaunchSetting(AppEvents.LaunchSettingEvent launchSettingEvent) {
        // Sends a plain broadcast with the action "choicenessfragment" through the application
        // context, then closes this screen.
        Intent intent = new Intent("choicenessfragment");
        appContext.sendBroadcast(intent);
        finish();
    }
   @Subscribe
    public void onUserLoginEvent(AppEvents.LoginSuccessEvent eventLoginSuccess) {
        // Only bind-phone and login events refresh the phone row; logout and all other types are
        // ignored.
        if (AppEvents.BIND_PHONE.equals(eventLoginSuccess.getType()) || AppEvents.TYPE_LOGIN.equals(eventLoginSuccess.getType()))
            refreshBindPhone();
    }
}
