package com.telsario.literature.model.bean;

/**
 * A reply to a comment; replyToId and replyToNickName name the reply it answers, empty when it
 * answers the comment.
 */
public class CommentReply {
    public String replyId;
    public String commentId;
    public String replyToId;
    public String userId;
    public String nickName;
    public String userIcon;
    public String replyToNickName;
    public String message;
    public String createTime;
}
