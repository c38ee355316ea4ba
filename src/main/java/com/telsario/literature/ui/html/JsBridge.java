/*
 * Exposes methods to the scripts in HtmlActivity's WebView. Each one turns a page call into a
 * native action on the given activity: closing it, a toast, an advert, a share dialog, the voucher
 * screen or a book's detail page. Only methods marked @JavascriptInterface are reachable from the
 * page, and the WebView calls them on its own thread, not the UI thread.
 */
package com.telsario.literature.ui.html;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.ui.bookdetail.BookDetailActivity;
import com.telsario.literature.ui.mine.voucher.VoucherActivity;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.AdManager;
import com.telsario.literature.view.dialog.ShareDialog;

public class JsBridge {

    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void goBack() {
        // Closes the whole activity instead of stepping back in the page history.
        activity.finish();
    }

    @JavascriptInterface
    public void test(String key) {
        ToastUtils.showToast(activity, "调用Android:" + key);
    }

    @JavascriptInterface
    public void openAD(String funcType, String funcId, String linkUrl, String adTitle, String tag) {
        Adverts ad = new Adverts();
        ad.funcType = funcType;
        ad.funcId = funcId;
        ad.adTitle = adTitle;
        ad.linkUrl = linkUrl;
        ad.tag = tag;
        AdManager.openAdvert(activity, ad);
    }

    @JavascriptInterface
    public void share(String content, String url, String imgurl, String title) {
        ShareDialog.showShare(activity, content, url, imgurl,title);
    }

    @JavascriptInterface
    public void openVoucher() {
        VoucherActivity.launch(activity);
    }

    @JavascriptInterface
    public void openBooksDetail(String bookId) {
        // An empty or null id only shows a toast, and no detail page opens.
        if (TextUtils.isEmpty(bookId)) {
            ToastUtils.showToast(activity, "书籍ID为空");
            return;
        }
        BookDetailActivity.start(activity, bookId);
    }
}
