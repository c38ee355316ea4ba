package com.telsario.literature.ui.mine.paytype.alipay;

/**
 * Alipay's answer to a payment (resultStatus 9000 paid, 8000 being processed, 6001 cancelled by
 * the user, others failed); called on the paying thread, not the main one.
 */
public interface AlipayCallback {
    void onResult(String resultStatus, String memo);
}
