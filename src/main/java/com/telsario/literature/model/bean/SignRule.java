/*
 * One sign-in rule entry: a title and its content text.
 */
package com.telsario.literature.model.bean;

public class SignRule {
    public String title;
    public String content;
}
