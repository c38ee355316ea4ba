/*
 * The user's profile, fees and login details as responses return them. UserSession stores the
 * whole object as Gson JSON in its single user row. userName starts as an empty string rather than
 * null.
 */
package com.telsario.literature.model.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String userId;
    public String userName = "";
    public String nickName;
    public String userIcon;
    public String userPhone;
    public int userFee;
    public int ticketFee;
    /**
     * 1 once the gift for binding a phone has been received.
     */
    public int getAwardStatus;
    public int loginCount;
    public int firstLoginTickFee;
    public String lastLoginType;
    public String platForm;
    public String openId;
    public String token;
    public String unionId;
    /** "1" male, "2" female, "0" unset. */
    public String sex;
    public String introduce;
}
