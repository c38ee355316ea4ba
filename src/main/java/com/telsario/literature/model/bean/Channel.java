/*
 * Holds a channel's id, name and templateChannelId as plain strings.
 */
package com.telsario.literature.model.bean;

public class Channel {
    public String channelId;
    public String channelName;
    public String templateChannelId;
}
