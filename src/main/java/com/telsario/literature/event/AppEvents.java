package com.telsario.literature.event;

/**
 * The EventBus events of the app.
 */
public class AppEvents {

    /** The shelf changed on the server (added or removed), with the server's message. */
    public static class BookShelfUpdateEvent {
        public boolean changed;
        public String msg;

        public BookShelfUpdateEvent(boolean changed, String msg) {
            this.changed = changed;
            this.msg = msg;
        }

        public BookShelfUpdateEvent(boolean changed) {
            this(changed, "");
        }
    }

    /** LoginSuccessEvent type: the user logged out. */
    public static final String LOGOUT = "logout";
    /** LoginSuccessEvent type: the user's phone was bound (user info refreshed). */
    public static final String BIND_PHONE = "bind_phone";

    /** LoginSuccessEvent type: the user logged in. */
    public static final String TYPE_LOGIN = "login";
    /** LoginSuccessEvent type: the WeChat sign-in failed. */
    public static final String FAIL = "fail";
    /** LoginSuccessEvent type: a WeChat share ended or was cancelled. */
    public static final String CANCEL = "cancel";

    /** The WeChat user WXEntryActivity signed in (for LoginActivity to register and log in). */
    public static class WechatUserEvent {
        public final String openid;
        public final String accessToken;
        public final String unionId;
        public final String nickName;
        public final String headImgurl;

        public WechatUserEvent(String openid, String accessToken, String unionId, String nickName, String headImgurl) {
            this.openid = openid;
            this.accessToken = accessToken;
            this.unionId = unionId;
            this.nickName = nickName;
            this.headImgurl = headImgurl;
        }
    }

    /** The user logged in, out, or changed; getType() says which. */
    public static class LoginSuccessEvent {
        private final String type;

        public LoginSuccessEvent(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** The stored user info changed. */
    public static class UserInfoChangedEvent {
    }

    /** Night mode was switched on or off. */
    public static class NightChangeEvent {
    }

    /** Settings should close (the home screen relaunches). */
    public static class LaunchSettingEvent {
    }

    /** A reading record was updated. */
    public static class ReadUpdateEvent {
    }

    /** A WeChat payment succeeded (posted by WXPayEntryActivity). */
    public static class ChargeWechatSuccessEvent {
    }

    /** A WeChat payment failed. */
    public static class ChargeWechatFailEvent {
    }

    /** The balances were re-read from the server. */
    public static class UserInfoUpdateEvent {
    }

    /** The first-recharge bonus of the chosen amount (0 hides it). */
    public static class FirstPayEvent {
        private final int amount;

        public FirstPayEvent(int amount) {
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }

    /** Reading progress of a book was stored; singleItem when it concerns one book. */
    public static class ShelfChangedEvent {
        public boolean singleItem;

        public ShelfChangedEvent(boolean singleItem) {
            this.singleItem = singleItem;
        }

        public ShelfChangedEvent() {
            this(false);
        }
    }

    /** BatchChaptersDownloadService gave up on a book (isBuy: of the bought-chapter queue), with the error. */
    public static class DownloadBookEvent {
        public final String bookId;
        public final String errorMsg;
        public final Boolean isBuy;

        public DownloadBookEvent(String bookId, String errorMsg, Boolean isBuy) {
            this.bookId = bookId;
            this.errorMsg = errorMsg;
            this.isBuy = isBuy;
        }
    }

    /** BatchChaptersDownloadService finished a book (isBuy: of the bought-chapter queue). */
    public static class DownloadStateEvent {
        public final String bookId;
        public final Boolean isBuy;

        public DownloadStateEvent(String bookId, Boolean isBuy) {
            this.bookId = bookId;
            this.isBuy = isBuy;
        }
    }

    /** ChaptersDownloadService gave up on a book, with the error. */
    public static class DownloadErrorEvent {
        public final String novelId;
        public final String msg;

        public DownloadErrorEvent(String novelId, String msg) {
            this.novelId = novelId;
            this.msg = msg;
        }
    }

    /** ChaptersDownloadService finished a book. */
    public static class BookDownloadedEvent {
        public final String novelId;

        public BookDownloadedEvent(String novelId) {
            this.novelId = novelId;
        }
    }
}
