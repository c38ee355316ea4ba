package com.telsario.literature.model.bean;

/**
 * A recharge order: the amount paid and when.
 */
public class AddMoneyInfo {
    public String money;
    public String createTime;
}
