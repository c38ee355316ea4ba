package com.telsario.literature.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's user-info answer (sns/userinfo), in WeChat's own keys.
 */
public class UserThird {
    public String openid;
    @SerializedName("unionid")
    public String unionId;
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("headimgurl")
    public String headImgurl;
}
