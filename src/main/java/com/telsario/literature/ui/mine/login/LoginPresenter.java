/*
 * Drives third-party sign-in for the login screen and reports the outcome to its view. QQ sign-in
 * starts at verifyQqUnionId, which reads a unionid from QQ and registers the user with it;
 * loginByPlatform registers without one; both then call loginWithPlatform. That call stores the
 * returned user and the platform-supplied icon in fields, and every later step reads those fields:
 * the user's icon is loaded, on failure the fallback icon is encoded and uploaded, and each branch
 * ends in onLoginSuccess. onLoginSuccess records the login, posts a login event, and either
 * fetches the first-login gift amounts or tells the view it is done. Requests run on the io
 * scheduler and callbacks on the main thread, where detachView nulls the view and callbacks check
 * it before touching it.
 */
package com.telsario.literature.ui.mine.login;

import android.content.Context;
import android.graphics.Bitmap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.api.ApiClient;
import com.telsario.literature.api.ApiException;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.UserUpdata;
import com.telsario.literature.model.api.UserApi;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.utils.CryptoUtils;
import com.telsario.literature.utils.FileLogger;
import com.telsario.literature.utils.ImageLoader;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class LoginPresenter implements LoginContract.Presenter {
    /**
     * The signed-in user set by loginWithPlatform. loadIconThenLogin, uploadIcon, updateUserIcon
     * and loadBindInfo all dereference it, so they may run only after that call has stored it.
     */
    private UserInfo userInfo;
    /**
     * Icon URL the platform gave at sign-in, kept so uploadIcon can try it when the icon URL in
     * the server's user record fails to load.
     */
    private String fallbackIcon; // 图片加载失败时需要上传本地图片

    /**
     * Nulled by detachView; callbacks check it before any view call.
     */
    private LoginContract.View view;
    private Context context;

    public LoginPresenter(Context context, LoginContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
    }

    /* 登录成功，弹出赠送代币对话框 */
    public void onLoginSuccess(UserInfo userInfo) {
        // Login flag, saved user and event are updated whether or not a view is still attached;
        // only the view calls further down are skipped.
        ReaderApplication.isLogin = true;
        ToastUtils.showToast(context, "登录成功");
        UserManager.getInstance().setUserInfo(userInfo);

        // Posted before the gift check, so listeners learn of the login whether or not a gift
        // dialog follows.
        EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.TYPE_LOGIN));

        // The gift check reads the field, which every caller in this class also passes as the
        // argument. Example: loginCount 0 with firstLoginTickFee 5 goes to loadBindInfo and later
        // a dialog; loginCount 1, or a fee of 0, falls through to the no-dialog finish.
        if (this.userInfo != null) {
            // 有赠送代币
            if (this.userInfo.loginCount == 0 && this.userInfo.firstLoginTickFee > 0) {
                // Loading stays shown here; loadBindInfo hides it when its request returns.
                loadBindInfo();
                return;
            }
        }
        // No gift, so the view is told login finished with no dialog and zero amounts; a screen
        // already left has nothing to tell.
        if (view == null) {
            return;
        }
        view.hideLoading();
        view.onLoginFinished(false, 0, 0);
    }

    /* 更新用户头像 */
    public void updateUserIcon(String iconData) {
        // Sends the encoded image under the current user's name. Success copies the server's new
        // icon URL into the user, failure keeps the old value, and both paths complete the login,
        // so an upload problem does not stop sign-in.
        UserRepository.getInstance().updateIcon(userInfo.userName, iconData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserUpdata>() {
                    @Override
                    public void onNext(UserUpdata userUpdata) {
                        userInfo.userIcon = userUpdata.mUserIcon.userIcon;
                        onLoginSuccess(userInfo);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        onLoginSuccess(userInfo);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // do nothing
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /* 根据第三方登录返回的信息，请求用户登录成功接口 */
    public void loginWithPlatform(final String platform, final String openId, final String token, final String icon,
                                   final String unionId) {
        // Writes the request line to a local log file with the token masked as ***, while
        // platform, openId and unionId stay readable.
        FileLogger.log(context,"login1.txt", "User/Auth/Login.aspx" + "?Platform=" + platform + "&OpenId=" + openId + "&Token=***" + "&UnionId=" + unionId);

        UserRepository.getInstance().loginByThird(platform, openId, token, unionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        // With the screen gone the result is dropped entirely: the user is not
                        // stored and the login is not completed.
                        if (view == null) {
                            return;
                        }

                        // Copies the sign-in credentials onto the returned user; onLoginSuccess
                        // later saves this same object through UserManager, so they are kept with
                        // it.
                        userInfo.openId = openId;
                        userInfo.token = token;
                        userInfo.platForm = platform;
                        userInfo.unionId = unionId;
                        userInfo.lastLoginType = "1";

                        // Both fields must be set before loadIconThenLogin, which reads them as
                        // fields rather than parameters.
                        fallbackIcon = icon;
                        LoginPresenter.this.userInfo = userInfo;
                        loadIconThenLogin();
                    }

                    @Override
                    public void onError(Throwable ex) {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();

                        // Only an ApiException produces a toast; any other failure just hides
                        // loading. Code "0" shows the generic retry toast and is also logged to a
                        // file, other codes show the server's message.
                        if (ex instanceof ApiException) {
                            ApiException apiException = (ApiException) ex;
                            if ("0".equals(apiException.getCode())) {
                                ToastUtils.showToast(context, "第三方登录接口抽风了，请再揉捏几次~");

                                FileLogger.log(context,"loginresult1.txt", apiException.getErrorMessage());
                            } else {
                                ToastUtils.showToast(context, apiException.getErrorMessage().toString());
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // do nothing
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /* 加载微信或QQ登录第一次注册的用户的用户头像 头像加载成功 */
    public void loadIconThenLogin() {
        // Tries the icon URL from the returned user. A bitmap means the icon is usable and login
        // completes; an error falls back to uploading the platform icon.
        ImageLoader.loadBitmap(userInfo.userIcon)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        onLoginSuccess(userInfo);
                    }

                    @Override
                    public void onError(Throwable t) {
                        uploadIcon(fallbackIcon);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        // A Reactive Streams subscriber receives nothing until it requests; one
                        // item is enough because only the first bitmap is used.
                        s.request(1);
                    }
                });
    }

    /* 注册新用户时，统计第三方登录提供的头像，若头像加载错误，将拿到的本地的图片上传至我司 */
    public void uploadIcon(String imgUrl) {
        // Second icon attempt: loads the platform-supplied URL and, if that works, re-encodes the
        // bitmap and uploads it as the user's icon through updateUserIcon, which finishes the
        // login.
        ImageLoader.loadBitmap(imgUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {

                    // 拿到本地Bitmap 然后压缩成string类型上传到我们的服务器
                    public void compressAndUpload(Bitmap bmp) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 does not change the
                        // output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);  // 压缩 100%
                        // The encoded bytes go to updateUserIcon, which continues to
                        // onLoginSuccess whether or not the upload succeeds.
                        updateUserIcon(CryptoUtils.encode(out.toByteArray()));
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        compressAndUpload(bitmap);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Neither icon loaded, so the icon is cleared and the login completes
                        // without one.
                        userInfo.userIcon = "";
                        onLoginSuccess(userInfo); // 只有根据网址加载返回的图片不为空时才会上传本地图片 不做图片上传成功的情况统计
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Same single request as in loadIconThenLogin.
                        s.request(1);
                    }
                });
    }

    /* 用户点击qq授权登录按钮时，先验证qq返回的access_token是否有效，若有效则通过access_token等其他信息向我司注册该用户，失败则提示重新授权 */
    @Override
    public void verifyQqUnionId(final String nickName, final String icon, final String platform, final String openId, final String accessToken) {
        // The base of this token check URL can be overridden with the literature.qq system
        // property.
        String verifyUrl = System.getProperty("literature.qq", "https://graph.qq.com") + "/oauth2.0/me?access_token=" + accessToken + "&unionid=1";

        ApiClient.getInstance().create(UserApi.class)
                .fetchRawString(verifyUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String response) {
                        if (view == null) {
                            return;
                        }

                        try {
                            // 该接口返回的不是合法的Json，需要截取一下才有unionid
                            JSONObject outLayerJson = new JSONObject(response.substring(9, response.indexOf(")")));
                            String unionId = outLayerJson.getString("unionid");

                            if (!StringUtils.isEmpty(unionId)) {
                                // 注册用户
                                registerThirdUser(nickName, icon, platform, openId, accessToken, unionId);
                                return;
                            }

                            if (!StringUtils.isEmpty(outLayerJson.getString("error"))) {
                                view.hideLoading();
                                ToastUtils.showToast(context, "第三方登录接口抽风了，请再揉捏几次~");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.hideLoading();
                            ToastUtils.showToast(context, "第三方登录接口抽风了，请再揉捏几次~");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (view == null) {
                            return;
                        }

                        view.hideLoading();
                        // Only an ApiException shows a toast; other failures just hide loading.
                        if (throwable instanceof ApiException) {
                            ApiException apiException = (ApiException) throwable;
                            if ("0".equals(apiException.getCode())) {
                                ToastUtils.showToast(context, "第三方登录接口抽风了，请再揉捏几次~");
                                return;
                            }
                            ToastUtils.showToast(context, apiException.getErrorMessage().toString());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // do nothing
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /* 用户第一次进入我司而授权成功时，注册用户 */
    @Override
    public void registerThirdUser(final String nickName, final String icon, final String platform, final String openId, final String token,
                                   final String unionId) {
        // Logs the registration request with the token masked; UN is logged empty, matching the
        // empty first argument below.
        FileLogger.log(context,"login.txt", "/User/Auth/Wechat/Union/SecondRegUser.aspx" + "?UN=&NickName="+ nickName + "&Icon=" + icon + "&Platform=" + platform + "&OpenId="+ openId + "&Token=***" + "&UnionId=" + unionId);

        // On success the user is signed in with the same credentials through loginWithPlatform;
        // the Boolean result itself is not inspected.
        UserRepository.getInstance().registerSecondUnionUser("", nickName, icon, platform, openId, token, unionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        if (view == null) {
                            return;
                        }

                        loginWithPlatform(platform, openId, token, icon, unionId);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();

                        if (ex instanceof ApiException) {
                            ApiException apiException = (ApiException) ex;
                            if ("0".equals(apiException.getCode())) {
                                ToastUtils.showToast(context, "第三方登录接口抽风了，请再揉捏几次~");

                                FileLogger.log(context,"loginresult.txt", apiException.getErrorMessage());
                                return;
                            }
                            ToastUtils.showToast(context, apiException.getErrorMessage().toString());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // do nothing
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /* 查看用户首次登录可得代币 */
    public void loadBindInfo() {
        // Checked before the request as well as in its callbacks, so a closed screen never starts
        // it.
        if (view == null) {
            return;
        }

        UserRepository.getInstance().getBindPhoneFee(userInfo.userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDetailData<BindInfo>>() {
                    @Override
                    public void onNext(BaseDetailData<BindInfo> bindInfoBaseDetailData) {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        // Gives the view the gift flag, the first-login fee from the stored user
                        // and the bind-phone fee from the server's detail record.
                        view.onLoginFinished(true, userInfo.firstLoginTickFee, bindInfoBaseDetailData.detail.ticketFee);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        if (view == null) {
                            return;
                        }
                        // A failed fee lookup only hides loading; onLoginFinished is not called on
                        // this path.
                        view.hideLoading();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // do nothing
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /* 第三方登录后注册用户和登录的整合方法 */
    @Override
    public void loginByPlatform(final String nickName, final String icon, final String platform, final String openId, final String token) {
        // Path without a unionid: after registerSecondUser succeeds, logs in with an empty unionId.
        UserRepository.getInstance().registerSecondUser("", nickName, icon, platform, openId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        if (view == null) {
                            return;
                        }

                        loginWithPlatform(platform, openId, token, icon, "");
                    }

                    @Override
                    public void onError(Throwable ex) {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();

                        if (ex instanceof ApiException) {
                            ApiException apiException = (ApiException) ex;
                            if ("0".equals(apiException.getCode())) {
                                ToastUtils.showToast(context, "第三方登录接口抽风了，请再揉捏几次~");
                                return;
                            }
                            ToastUtils.showToast(context, apiException.getErrorMessage().toString());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // do nothing
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void detachView() {
        // Callbacks check for this null before touching the view, while onLoginSuccess still
        // records the login.
        view = null;
    }
}
