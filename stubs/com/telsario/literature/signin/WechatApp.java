package com.telsario.literature.signin;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat app, which can't be had here: answers a sign-in request (SendAuth) as
 * WeChat does, by starting the app's .wxapi.WXEntryActivity with the WeChat SDK's own Intent
 * extras. Only a test or a run calls it.
 */
public class WechatApp {

    /** The package the app is registered with at WeChat (where its .wxapi.WXEntryActivity lives). */
    public static final String APP_PACKAGE = "com.telsario.ibook";

    /** Answers with errCode (BaseResp.ErrCode) and, when ERR_OK, the auth code. */
    public static boolean answerAuth(Context context, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = APP_PACKAGE;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        return MMessageActV2.send(context, args);
    }
}
