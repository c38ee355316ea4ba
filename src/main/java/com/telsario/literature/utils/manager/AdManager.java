/*
 * Opens an advert's target screen, chosen by funcType alone. Each case passes a different field of
 * the advert on, and a type with no case is only logged.
 */
package com.telsario.literature.utils.manager;

import android.app.Activity;

import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.ui.html.HtmlActivity;
import com.telsario.literature.ui.subject.SubjectListActivity;
import com.telsario.literature.ui.bookdetail.BookDetailActivity;
import com.telsario.literature.ui.mine.getwelfare.WelfareActivity;
import com.telsario.literature.ui.mine.paytype.pay.PayActivity;
import com.telsario.literature.utils.AppLog;

/**
 * Opens an advert's target by its funcType ("1" a book's detail, "2" the web page linkUrl, "3" the
 * recharge screen, "4" the welfare screen, "5" the subject list of tag).
 */
public class AdManager {

    public static void openAdvert(Activity activity, Adverts advert) {
        // A null advert or type does nothing, and a null type would make the string switch throw.
        if (advert == null || advert.funcType == null) {
            return;
        }
        switch (advert.funcType) {
            case "2":
                // linkUrl is the page to load and adTitle its title.
                HtmlActivity.launch(activity, advert.linkUrl, advert.adTitle);
                break;
            case "5":
                SubjectListActivity.start(activity, advert.tag);
                break;
            case "1":
                // funcId is passed on as the book's id.
                BookDetailActivity.start(activity, advert.funcId);
                break;
            case "3":
                PayActivity.start(activity);
                break;
            case "4":
                WelfareActivity.start(activity);
                break;
            default:
                // Unknown types such as "6" open nothing; the log line names the type and the
                // advert's title.
                AppLog.info("advert", "no screen for funcType " + advert.funcType + ": " + advert.adTitle);
                break;
        }
    }
}
