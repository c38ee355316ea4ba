package com.telsario.literature.model.bean;

/**
 * The gift for one day of the monthly sign-in; day is the day's number.
 */
public class SignedGift {
    public String id;
    public String day;
    public boolean isSign;
    public String signInActivityId;
    public String cardId;

    public int getDay() {
        return Integer.parseInt(day);
    }
}
