package com.telsario.literature.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's OAuth access-token answer (sns/oauth2/access_token), in WeChat's own keys.
 */
public class ThirdAccessToken {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("openid")
    public String openId;
    @SerializedName("unionid")
    public String unionId;
}
