/*
 * An advert's title, cover, size, action and link, all held as strings.
 */
package com.telsario.literature.model.bean;

import java.io.Serializable;

public class Adverts implements Serializable {
    public String adTitle;
    public String adCover;
    public String adWidth;
    public String adHeight;
    public String funcType;
    public String funcId;
    public String linkUrl;
    public String tag;
    /**
     * Private, and read only through again().
     */
    private int againTime;

    /**
     * Minutes before the splash advert is shown again.
     */
    public int again() {
        return againTime;
    }
}
