/*
 * Shows a web page in a WebView and puts the page's own title in the toolbar, or hands addresses
 * containing "alipays" to another app. launch chooses between the two. onCreate reads the address,
 * turns on JavaScript, registers JsBridge under "PzRead" and loads the page. Requests to the book
 * server's host carry the headers from buildHeaders, both for the first page and for each link
 * followed; other hosts get none. Back presses step through the WebView history before leaving,
 * and onDestroy tears the WebView down.
 */
package com.telsario.literature.ui.html;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.api.ApiClient;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.ui.mine.login.LoginActivity;
import com.telsario.literature.utils.AppLog;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.util.HashMap;

public class HtmlActivity extends BaseActivity {


    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.wvContent)
    WebView wvContent;
    String currentUrl = null;
    private String title;
    private String url;

    /**
     * Drives the progress bar and the toolbar title from the page that is loading; the title
     * starts as the launch title from getTitleText and is then replaced by the page's title.
     */
    private class HtmlChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //界面效果采用自带的网页标题效果
            titleView.setText(title);
        }
    }
    /**
     * Built fresh on every call, so the UN header follows whoever is logged in at that moment.
     * TemplateChannelId and UN fall back to empty strings, the other values go in as they are, and
     * ClientType is always "2".
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("ClientId", ReaderApplication.clientId);
        headers.put("ChannelId", ReaderApplication.channelId);
        headers.put("TEL", ReaderApplication.tel);
        headers.put("V", ReaderApplication.version);
        headers.put("UA", ReaderApplication.userAgent);
        headers.put("TemplateChannelId", ReaderApplication.templateChannelId == null ? "" : ReaderApplication.templateChannelId);
        headers.put("UN", TextUtils.isEmpty(UserManager.getInstance().getUserName()) ? "" : UserManager.getInstance().getUserName());
        headers.put("ClientType", "2");
        return headers;
    }

    /** Whether the address is on the book server's host (ApiClient.baseUrl()): only pages there get the app headers. */
    private static boolean isAppHost(String url) {
        // Only the hosts are compared, ignoring case, so a different scheme, port or path never
        // stops a match.
        return Uri.parse(ApiClient.baseUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
    }
    /**
     * An address containing "alipays" anywhere goes to the system as a view intent, and only when
     * a user name is stored; without one the user is sent to LoginActivity instead. Every other
     * address opens this activity, with the address and title as extras that onCreate reads back.
     */
    public static void launch(Context context, String url, String title) {

        if (url.indexOf("alipays") != -1) {
            String userName = UserManager.getInstance().getUserName();
            if(StringUtils.isEmpty(userName)){
                ToastUtils.showToast(context,"请先登录");
                LoginActivity.start(context);
                return;
            }
            try {
                // Appends the percent-encoded form of "&accountName=" followed by the raw user
                // name, so for user u1 the address gains the suffix %26accountName%3du1.
                String newUrl = url + "%26accountName%3d" + userName;
                if (url.indexOf("alipays") != -1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(newUrl);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, HtmlActivity.class);
            intent.putExtra("html_intent_launch_url_key", url);
            intent.putExtra("html_intent_launch_title_key", title);
            context.startActivity(intent);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Walks back through the page history first, and the activity closes only when the WebView has
     * nothing left to go back to. The toolbar back button is routed here too.
     */
    @Override
    public void onBackPressed() {
        if (wvContent.canGoBack()) {
            AppLog.debug("WebView", "WebView URL old: " + wvContent.getUrl());
            wvContent.goBack();
            currentUrl = wvContent.getUrl();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The address from getLaunchUrl comes first; the extras written by launch are read only
        // when that address is empty.
        url = getLaunchUrl();
        title = getLaunchTitle();
        if (TextUtils.isEmpty(url)) {
            title = getIntent().getStringExtra("html_intent_launch_title_key");
            url = getIntent().getStringExtra("html_intent_launch_url_key");
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(getContext(), "地址错误");
            // super.onCreate must still run before finish, since Android throws if onCreate
            // returns without calling it.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            wvContent.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        WebSettings settings = wvContent.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        wvContent.addJavascriptInterface(new JsBridge(this), "PzRead");

        // Headers are attached only when the start page is on the book server's host; any other
        // host gets an empty header map.
        wvContent.loadUrl(url, isAppHost(url) ? buildHeaders() : new HashMap<String, String>());
        currentUrl = url;

        wvContent.setWebChromeClient(new HtmlChromeClient());
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String loadUrl;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loadUrl = request.getUrl().toString();
                } else {
                    loadUrl = request.toString();
                }
                // Links on the book server's host are reloaded here, with the app headers; any other link loads as the WebView loads it
                if (!TextUtils.isEmpty(loadUrl) && isAppHost(loadUrl)) {
                    view.loadUrl(loadUrl, buildHeaders());
                    // Returning true tells the WebView that this load has been taken over, so it
                    // doesn't also load the link without the headers.
                    return true;
                }

                return false;
            }
        };
        wvContent.setWebViewClient(webViewClient);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // The content and history are cleared and the view is detached from its parent before
        // destroy is called. The field is then nulled, so the check above skips a second teardown.
        if (wvContent != null) {
            wvContent.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wvContent.clearHistory();
            ((ViewGroup) wvContent.getParent()).removeView(wvContent);
            wvContent.destroy();
            wvContent = null;
        }
        super.onDestroy();
    }
}
