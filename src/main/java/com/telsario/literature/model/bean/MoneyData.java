/*
 * A recharge option: its id, amount as text, and first-recharge fee.
 */
package com.telsario.literature.model.bean;

/**
 * A recharge amount.
 */
public class MoneyData {
    public String id;
    public String money;
    public int firstRechargeFee;
}
