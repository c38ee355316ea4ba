/*
 * Wraps a single unread count, as carried inside UserUpdata.
 */
package com.telsario.literature.model.bean;

public class UnReadCount {
    public int count;
}
