package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.ResultBean;
import com.telsario.literature.model.bean.UnReadCount;
import com.telsario.literature.model.bean.UserInfo;

/**
 * The answer to a profile update (mUserIcon holds the new icon) or to the unread-count request.
 */
public class UserUpdata {
    private ResultBean result;
    private UnReadCount unReadCount;
    public UserInfo mUserIcon;

    public ResultBean getResult() {
        return result;
    }

    public UnReadCount getUnReadCount() {
        return unReadCount;
    }
}
