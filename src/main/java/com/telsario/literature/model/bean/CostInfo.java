package com.telsario.literature.model.bean;

/**
 * What the user spent on one book.
 */
public class CostInfo {
    public String novelId;
    public String bookName;
    public int totalFee;
    public int consumeCount;
    public String lastTime;
}
