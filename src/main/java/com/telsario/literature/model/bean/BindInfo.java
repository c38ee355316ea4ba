/*
 * Carries a single integer, ticketFee, and has no logic of its own.
 */
package com.telsario.literature.model.bean;

public class BindInfo {
    public int ticketFee;
}
