package com.telsario.literature.model.bean;

/**
 * A voucher: one offered on a sign-in card, or one the user holds (then with used and expireTime).
 */
public class VoucherBean {
    public String ticketId;
    public String ticketName;
    public int fee;
    /**
     * "yes" once spent.
     */
    public String used;
    public String expireTime;
}
