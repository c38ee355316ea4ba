package com.telsario.literature.model.bean;

/**
 * A prop that can be given to a book, or (with ticketId and expireTime) a prop ticket the user holds.
 */
public class Prop {
    public String ticketId;
    public String propsId;
    public String propsName;
    public int price;
    public int propType;
    public String expireTime;
}
