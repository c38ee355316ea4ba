package com.telsario.literature.view.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telsario.literature.utils.config.WechatConfig;

/**
 * Shares a web page to a WeChat friend or the moments through the WeChat SDK. The picture
 * (imgUrl) is not sent: WeChat takes the thumbnail as bytes only.
 */
public class ShareDialog {

    public static void showShare(Activity activity, String content, String url, String imgUrl, String title) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(new String[]{"微信好友", "朋友圈"}, (dialog, which) -> {
                    WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
                    message.title = title;
                    message.description = content;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage" + System.currentTimeMillis();
                    req.message = message;
                    req.scene = which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    WXAPIFactory.createWXAPI(activity, WechatConfig.appId).sendReq(req);
                })
                .show());
    }
}
