package com.telsario.literature.model.bean;

/**
 * A pay type; tag is "wechat" or "alipay".
 */
public class PayTypeInfo {
    public String id;
    public String tag;
}
