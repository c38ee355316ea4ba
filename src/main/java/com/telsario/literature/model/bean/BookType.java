package com.telsario.literature.model.bean;

/**
 * A book class, with the number of books in it.
 */
public class BookType {
    public String classId;
    public String className;
    public String parentId;
    public int bookCount;
}
