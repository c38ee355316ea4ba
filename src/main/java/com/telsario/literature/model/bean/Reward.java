package com.telsario.literature.model.bean;

/**
 * One giver in a reward ranking, with what they gave in all.
 */
public class Reward {
    public String userId;
    public String nickName;
    public String userIcon;
    public int totalFee;
    public int propsCount;
}
