/*
 * Response carrying the result status and the PayInfo with the Alipay and WeChat settings, exposed
 * only through getters.
 */
package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.PayInfo;
import com.telsario.literature.model.bean.ResultBean;

public class PayDetailData {
    private ResultBean result;
    private PayInfo payInfo;

    public ResultBean getResult() {
        return result;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }
}
