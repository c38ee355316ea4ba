package com.telsario.literature.model.bean;

/**
 * WeChat pay settings, each value encoded by the server.
 */
public class WechatData {
    public String wechatId;
    public String wechatSecret;
    public String wechatKey;
    public String mchId;
    public String wechatUrl;
}
