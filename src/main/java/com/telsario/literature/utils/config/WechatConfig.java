package com.telsario.literature.utils.config;

/**
 * The app's WeChat registration (placeholders: the real id and secret are not in the code).
 */
public class WechatConfig {

    public static String appId = "YOUR_WECHAT_APP_ID";
    public static String appSecret = "YOUR_WECHAT_APP_SECRET";
}
