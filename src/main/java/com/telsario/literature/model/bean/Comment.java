package com.telsario.literature.model.bean;

public class Comment {
    public String commentId;
    public String nickName;
    public String userIcon;
    public String message;
    public int goodCount;
    /**
     * "yes" when the user liked the comment.
     */
    public String isGood;
}
