/*
 * Holds one author id as a string and nothing else.
 */
package com.telsario.literature.model.bean;

public class NovelParam {
    public String authorId;
}
