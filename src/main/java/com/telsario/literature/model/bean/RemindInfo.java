package com.telsario.literature.model.bean;

/**
 * A reminder: remindType is "comment", "reply", "good", "reward", "follow" or "invite".
 */
public class RemindInfo {
    public String remindId;
    public String remindType;
    public String fromUserId;
    public String fromNickName;
    public String content;
    public String novelId;
    public String commentId;
    /**
     * "yes" when it had been read before this page was loaded.
     */
    public String isRead;
    public String createTime;
}
