/*
 * A book reference that holds just its id and its name.
 */
package com.telsario.literature.model.bean;

public class RecommendBooks {
    public String bookId;
    public String bookName;
}
