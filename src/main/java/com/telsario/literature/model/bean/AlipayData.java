package com.telsario.literature.model.bean;

/**
 * Alipay settings, each value encoded by the server.
 */
public class AlipayData {
    public String alipayprId;
    public String alipayPrSecret;
    public String alipayUrl;
}
