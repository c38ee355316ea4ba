package com.telsario.literature.model.bean;

/**
 * A user in a fans or followed list.
 */
public class Fans {
    public String userId;
    public String nickName;
    public String userIcon;
    /**
     * "yes" when the viewing user follows this one.
     */
    public String isFollow;
}
