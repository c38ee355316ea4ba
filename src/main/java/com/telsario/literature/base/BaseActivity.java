package com.telsario.literature.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.utils.AppLog;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The base of every screen. onCreate sets the layout (under a title bar when hasToolbar()), binds
 * ButterKnife, then runs the set-up hooks in this order: initView(), initData(), loadData().
 *
 * One name per role (subclasses override these):
 * - getLayoutId(): the content layout; getPresenter(): the screen's presenter, detached in onDestroy
 * - getTitleText(): the title; hasToolbar(): whether the title bar shows (by default when there is a title); isBackEnabled(): its back button
 * - isSwipeBackEnabled(): whether a swipe closes the screen (no gesture library here: a hint only)
 * - initView(), initData(), loadData(): set-up, in that order
 * - onRetry(): the user tapped the error view shown by showErrorView; onErrorDismissed() follows
 * - isLogin(): whether a user is logged in; getLoginUser(): the logged-in user
 * - initData() (super) puts getTitleText() in the title bar
 * - loadAd(key, container, listener): the page's third-party advert for a template key (no advert SDK in this build: nothing shows)
 * - tvRight: the title bar's right-hand button; getUserToken(): the UN value (user name; not getUserId, which Context has)
 * - onVisible() (BaseListActivity): the list screen came to the front (each onResume)
 * - getLaunchUrl()/getLaunchTitle(): an address and title given to the screen by its class rather than its extras (none here)
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    protected Context context;
    protected Context appContext;
    protected TextView titleView;
    /** The right-hand button of the title bar; empty until a screen gives it a text. */
    protected TextView tvRight;
    /** The back button of the title bar (null without one). */
    protected View backButton;
    private Unbinder unbinder;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
        View content = getLayoutInflater().inflate(getLayoutId(), null);
        if (hasToolbar()) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(createTitleBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        } else {
            setContentView(content);
        }
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
        loadData();
    }

    private View createTitleBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setPadding(dp(12), 0, dp(12), 0);
        back.setVisibility(isBackEnabled() ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(v -> onBackPressed());
        bar.addView(back);
        backButton = back;
        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setText(getTitleText());
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tvRight = new TextView(this);
        tvRight.setPadding(dp(12), 0, dp(12), 0);
        bar.addView(tvRight);
        return bar;
    }

    protected int dp(int value) {
        return ToastUtils.dpToPx(this, value);
    }

    protected abstract int getLayoutId();

    protected String getTitleText() {
        return null;
    }

    protected boolean hasToolbar() {
        return getTitleText() != null;
    }

    protected boolean isBackEnabled() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected void initView() {
    }

    /** Shows getTitleText() in the title bar, so a title read from the extras before it counts. */
    protected void initData() {
        if (titleView != null) {
            titleView.setText(getTitleText());
        }
    }

    public void loadData() {
    }

    /** Shows the message in the container; a tap hides it and retries. */
    public void showErrorView(String message, ViewGroup container) {
        container.removeAllViews();
        TextView text = new TextView(this);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        container.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(v -> {
            container.setVisibility(View.GONE);
            onRetry();
            onErrorDismissed();
        });
    }

    /** Shows the error view over the whole screen. */
    public void showErrorView() {
        FrameLayout overlay = new FrameLayout(this);
        ((ViewGroup) findViewById(android.R.id.content)).addView(overlay);
        showErrorView("加载失败，点击重试", overlay);
    }

    public void onRetry() {
    }

    protected String getLaunchUrl() {
        return null;
    }

    protected String getLaunchTitle() {
        return null;
    }

    protected void onErrorDismissed() {
    }

    /** The page's third-party advert for the template key; no advert SDK is in this build, so nothing shows. */
    protected void loadAd(String key, View container, Object listener) {
    }

    public boolean isLogin() {
        return ReaderApplication.isLogin;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    protected UserInfo getLoginUser() {
        return UserManager.getInstance().getUserInfo();
    }

    @Override
    public String getUserToken() {
        return UserManager.getInstance().getUserName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReaderApplication.isAppForeground = true;
    }

    @Override
    protected void onPause() {
        ReaderApplication.isAppForeground = false;
        super.onPause();
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** Records that a page was viewed. */
    protected void logPageView(String page, String id, String extra) {
        AppLog.d("page", page + " " + id + " " + extra);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
