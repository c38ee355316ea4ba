package com.telsario.literature.model.bean;

import java.util.Calendar;

/**
 * This month's sign-in state and the seven-day window shown of it.
 */
public class SignedInfo {
    public int signedDays;
    /**
     * Make-up sign-ins left.
     */
    public int signatureDays;
    /**
     * "yes" when the user has signed in today.
     */
    public String signInStatus;
    public int startDay;
    public int endDay;

    public int getSignedDays() {
        return signedDays;
    }

    public int getSignatureDays() {
        return signatureDays;
    }

    /**
     * The days of this month before today that have no sign-in.
     */
    public int getMissSignDays() {
        int days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (!"yes".equals(signInStatus)) {
            days--;
        }
        return Math.max(0, days - signedDays);
    }
}
