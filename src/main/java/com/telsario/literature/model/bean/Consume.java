package com.telsario.literature.model.bean;

/**
 * A purchase: orderType 1 a chapter, 2 a book, 3 a batch, 4 props given; fee is paid from userFee
 * and ticketFee.
 */
public class Consume {
    public String orderId;
    public int orderType;
    public String novelId;
    public String bookName;
    public int chapterCode;
    public String chapterName;
    public int chapterCount;
    public int fee;
    public int userFee;
    public int ticketFee;
    public String createTime;
}
