/*
 * Response to an order request: the result status and a nested PayOrderInfo that holds only the
 * order id. Gson fills the private fields.
 */
package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.ResultBean;

public class OrderInfoData {
    private ResultBean result;
    private PayOrderInfo payOrderInfo;

    public ResultBean getResult() {
        return result;
    }

    public PayOrderInfo getPayOrderInfo() {
        return payOrderInfo;
    }

    public static class PayOrderInfo {
        public String orderId;
    }
}
