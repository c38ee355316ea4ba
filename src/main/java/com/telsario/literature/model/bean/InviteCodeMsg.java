/*
 * Carries bindTicketFee as a string and has no behaviour.
 */
package com.telsario.literature.model.bean;

public class InviteCodeMsg {
    public String bindTicketFee;
}
