/*
 * Response carrying the result status and a UserInfo. Gson sets the private fields, and callers
 * read them through the getters.
 */
package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.ResultBean;
import com.telsario.literature.model.bean.UserInfo;

public class UserDetailData {
    private ResultBean result;
    private UserInfo userInfo;

    public ResultBean getResult() {
        return result;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
