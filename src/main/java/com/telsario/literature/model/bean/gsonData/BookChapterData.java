package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ResultBean;
import com.telsario.literature.model.bean.UserInfo;

/**
 * A chapter with its text, and the user's balances after any purchase it took.
 */
public class BookChapterData {
    private ResultBean result;
    private Chapter chapterDetail;
    private UserInfo userInfoDetail;

    public ResultBean getResult() {
        return result;
    }

    public Chapter getChapterDetail() {
        return chapterDetail;
    }

    public UserInfo getUserInfoDetail() {
        return userInfoDetail;
    }
}
