package com.telsario.literature.ui.mine.paytype.wechat;

import android.app.Activity;

import com.telsario.literature.utils.DownloadRecorder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * WeChat Pay: the merchant settings the server sends (PayPresenter fills them in) and the pay
 * request to the WeChat app, signed with the merchant key. WeChat answers through
 * .wxapi.WXPayEntryActivity.
 */
public class PayConfig {

    public static String wechatId;
    public static String wechatSecret;
    public static String mchId;
    public static String wechatKey;
    public static String wechatUrl;

    private static final PayConfig INSTANCE = new PayConfig();
    private IWXAPI api;

    public static PayConfig getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, wechatId, false);
        api.registerApp(wechatId);
    }

    /** Asks WeChat to pay the server's order orderId (its prepay id); the amount is the order's. */
    public void launchWechat(String orderId, String money) {
        PayReq req = new PayReq();
        req.appId = wechatId;
        req.partnerId = mchId;
        req.prepayId = orderId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat's sign: MD5 of the fields in name order, then the merchant key, in upper case
        req.sign = DownloadRecorder.sign("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + wechatKey).toUpperCase();
        api.sendReq(req);
    }
}
