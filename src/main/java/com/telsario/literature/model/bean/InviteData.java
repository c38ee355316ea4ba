package com.telsario.literature.model.bean;

/**
 * The user's invite code, how many bound it and what that earned; bindInviteCode is the code the
 * user bound, empty when none.
 */
public class InviteData {
    public String inviteCode;
    public int inviteCount;
    public int profitFee;
    public String bindInviteCode;
}
