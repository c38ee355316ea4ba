package com.telsario.literature.model.bean;

/**
 * A bookmark kept on this device (BookDbManager).
 */
public class BooksMarkLocal {
    public String chapterCode;
    public String chapterName;
}
