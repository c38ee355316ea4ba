package com.telsario.literature.ui.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.literature.TestSupport;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.manager.UserManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

/**
 * Users and direct requests for the "mine" screens' tests.
 */
public class MineTests {

    /** A new user of the stand-in server, logged in on the app. */
    public static UserInfo login() {
        TestSupport.login("mine-" + UUID.randomUUID());
        return UserManager.getInstance().getUserInfo();
    }

    /** The stand-in server's answer to a GET of this path and query. */
    public static String get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(TestSupport.server().baseUrl() + pathAndQuery).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** Binds phone to the user on the stand-in server, with the code it sends, as the bind screen does. */
    public static void bindPhone(UserInfo user, String phone) throws Exception {
        get("User/ValidateCode.aspx?Type=changephone&smstype=aliyun&Phone=" + phone);
        get("Lottery/User/BindPhone.aspx?UN=" + AppConfig.encodeUserName(user.userName) + "&Phone=" + phone + "&ValidateCode=" + TestSupport.server().smsCode(phone));
    }

    /** The first TextView under root showing this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
