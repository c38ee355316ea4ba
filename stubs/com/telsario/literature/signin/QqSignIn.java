package com.telsario.literature.signin;

import android.app.Activity;

/**
 * Stand-in for the QQ sign-in SDK and the QQ app, which can't be had here: signIn opens no QQ
 * app and keeps the listener; the QQ user's answer (openid, access token, nickname, picture)
 * reaches it only when a test or a run hands it over with answer().
 */
public class QqSignIn {

    public interface Listener {
        void onSignIn(String openId, String accessToken, String nickName, String icon);
    }

    private static Listener pending;

    public static void signIn(Activity activity, Listener listener) {
        pending = listener;
    }

    /** The QQ app's answer to the pending sign-in, if any. */
    public static void answer(String openId, String accessToken, String nickName, String icon) {
        Listener listener = pending;
        pending = null;
        if (listener != null) {
            listener.onSignIn(openId, accessToken, nickName, icon);
        }
    }
}
