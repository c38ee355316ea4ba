package com.telsario.literature.model.bean;

import java.util.List;

/**
 * One page of a list response. Some lists carry extras besides paging: requestTime (catalogue),
 * the start chapter and balances (batch-purchase plans), isFirstRecharge (recharge amounts) and
 * the sign-in state (sign-in gifts).
 */
public class ListData<T> {
    public List<T> list;
    public int pageIndex;
    public int pageCount;
    public int totalCount;
    public int count;

    public String requestTime;

    public String startChapterCode;
    public String startChapterName;
    public String fee;
    public String ticketFee;
    private int canBuyChapterCount;

    /**
     * "yes" when the user has never recharged.
     */
    public String isFirstRecharge;

    public String defaultCardId;
    public String signInactivityId;
    public int signInCount;
    public int retroActiveCount;
    /**
     * "yes" when the user has signed in today.
     */
    public String signInStatus;

    public int getCanBuyChapterCount() {
        return canBuyChapterCount;
    }
}
