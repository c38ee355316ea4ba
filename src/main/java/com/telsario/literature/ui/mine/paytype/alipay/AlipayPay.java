package com.telsario.literature.ui.mine.paytype.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay: the merchant settings the server sends (PayPresenter fills them in) and the payment of
 * an order through Alipay's PayTask, which must run off the main thread.
 */
public class AlipayPay {

    public static String alipayPrId;
    public static String alipayPrSecret;
    public static String alipayUrl;

    private final Activity activity;

    public AlipayPay(Activity activity) {
        this.activity = activity;
    }

    public void pay(String orderId, String subject, String body, String money, String notifyUrl, final AlipayCallback callback) {
        final String orderInfo = "app_id=" + alipayPrId + "&out_trade_no=" + orderId + "&subject=" + subject
                + "&body=" + body + "&total_amount=" + money + "&notify_url=" + notifyUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                callback.onResult(result.get("resultStatus"), result.get("memo"));
            }
        }).start();
    }
}
