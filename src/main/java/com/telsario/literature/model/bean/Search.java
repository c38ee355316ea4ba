/*
 * A search term, used both for hot search words and for saved search history.
 */
package com.telsario.literature.model.bean;

public class Search {
    public String name;
}
