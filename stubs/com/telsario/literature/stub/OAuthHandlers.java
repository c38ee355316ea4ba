package com.telsario.literature.stub;

import com.telsario.literature.model.bean.ThirdAccessToken;
import com.telsario.literature.model.bean.UserThird;
import com.telsario.literature.stub.BookServer.Req;
import com.telsario.literature.utils.DownloadRecorder;

import static com.telsario.literature.stub.BookServer.record;

/**
 * Stand-in for the app's book server (and the WeChat/QQ OAuth hosts), which can't be had here:
 * the plain sign-in answers of WeChat (sns/oauth2/access_token, sns/userinfo) and QQ
 * (oauth2.0/me), in their own formats. A WeChat auth code stands for one WeChat user (the same
 * code, the same openid and unionid); a QQ access token stands for one QQ user.
 */
class OAuthHandlers {

    private final Store store;

    OAuthHandlers(Store store) {
        this.store = store;
    }

    /** Exchanges an auth code for an access token of the code's user. */
    Object wechatAccessToken(Req req) {
        if (!"authorization_code".equals(req.p("grant_type"))) {
            return record("errcode", 40002, "errmsg", "invalid grant_type");
        }
        if (req.p("code").isEmpty()) {
            return record("errcode", 40029, "errmsg", "invalid code");
        }
        ThirdAccessToken token = new ThirdAccessToken();
        token.openId = "o" + DownloadRecorder.sign("wechat-openid|" + req.p("code")).substring(0, 27);
        token.unionId = "u" + DownloadRecorder.sign("wechat-unionid|" + req.p("code")).substring(0, 27);
        token.accessToken = "wx" + store.newId() + DownloadRecorder.sign(token.openId + System.nanoTime());
        store.wechatTokens.put(token.accessToken, new String[]{token.openId, token.unionId});
        return token;
    }

    /** The user of an access token; an unknown token or another openid is refused as WeChat does. */
    Object wechatUserInfo(Req req) {
        String[] ids = store.wechatTokens.get(req.p("access_token"));
        if (ids == null) {
            return record("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        if (!ids[0].equals(req.p("openid"))) {
            return record("errcode", 40003, "errmsg", "invalid openid");
        }
        UserThird user = new UserThird();
        user.openid = ids[0];
        user.unionId = ids[1];
        user.nickName = "微信读者" + ids[0].substring(ids[0].length() - 4);
        user.headImgurl = store.link("images/wx/" + ids[0] + ".png");
        return user;
    }

    /** "callback( {...} );" with the token's openid, and its unionid when unionid=1; an empty token is refused. */
    Object qqMe(Req req) {
        if (req.p("access_token").isEmpty()) {
            return "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );\n";
        }
        String openId = DownloadRecorder.sign("qq-openid|" + req.p("access_token")).toUpperCase();
        String unionId = "UID_" + DownloadRecorder.sign("qq-unionid|" + req.p("access_token")).toUpperCase().substring(0, 28);
        return "callback( {\"client_id\":\"101000001\",\"openid\":\"" + openId + "\""
                + ("1".equals(req.p("unionid")) ? ",\"unionid\":\"" + unionId + "\"" : "") + "} );\n";
    }
}
