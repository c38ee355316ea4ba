/*
 * Groups the Alipay and WeChat payment settings into one object.
 */
package com.telsario.literature.model.bean;

public class PayInfo {
    public AlipayData mAlipayData;
    public WechatData mWechatData;
}
