package com.telsario.literature.stub;

/**
 * Test-only billing: pays a user's unpaid recharge orders on the stand-in server, crediting each
 * amount's fee. The app's billing stand-ins never pay.
 */
public final class TestBilling {

    public static void payOrders(BookServer server, String userName) {
        synchronized (server.store) {
            Store.User user = server.store.user(userName);
            for (Store.Order order : user.orders) {
                if ("no".equals(order.status)) {
                    order.status = "yes";
                    user.userFee += order.amount.fee;
                }
            }
        }
    }
}
