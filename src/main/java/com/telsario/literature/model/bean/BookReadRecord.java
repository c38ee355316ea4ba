package com.telsario.literature.model.bean;

public class BookReadRecord {
    public String bookId;
    public String bookName;
    public int chapterCode;
    public int chapterTotal;
    /**
     * 1 when the book is on the shelf.
     */
    public int isBookMark;
}
