package com.telsario.literature.stub;

import java.time.LocalDate;

/**
 * Test-only: a sign-in of a user of the stand-in server on another day of this month.
 */
public final class TestSignIns {

    /** Records that userName signed in on the 1st of this month (the 2nd when today is the 1st). */
    public static void signAnotherDay(BookServer server, String userName) {
        LocalDate today = LocalDate.now();
        synchronized (server.store) {
            server.store.user(userName).signDays.add(today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1).toString());
        }
    }
}
