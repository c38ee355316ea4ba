package com.telsario.literature.model.bean;

/**
 * What the user earned from one invited user binding the invite code.
 */
public class EarningsInfo {
    public String userId;
    public String nickName;
    public int fee;
    public String createTime;
}
