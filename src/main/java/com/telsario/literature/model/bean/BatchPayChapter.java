package com.telsario.literature.model.bean;

/**
 * A batch-purchase plan; count 0 means all chapters that can still be bought.
 */
public class BatchPayChapter {
    public String id;
    public int count;
    public String rebate;

    public String getRebate() {
        return rebate;
    }
}
