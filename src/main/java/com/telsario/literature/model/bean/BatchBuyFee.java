/*
 * Carries one string, maxChapterCode, and has no behaviour of its own.
 */
package com.telsario.literature.model.bean;

public class BatchBuyFee {
    public String maxChapterCode;
}
