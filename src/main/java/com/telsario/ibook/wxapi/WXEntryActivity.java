/*
 * Receives the callbacks that WeChat sends back to the app and turns them into app events. Each
 * launch or new intent is handed to the WeChat API object, which calls back onResp. A login
 * response exchanges the returned code for an access token, then fetches the WeChat profile and
 * posts it on the EventBus. A share response posts a cancel-type login event, and a payment
 * response refreshes the user's balances. The activity finishes after every response, while the
 * network requests it started finish later on the main thread.
 */
package com.telsario.ibook.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.api.ApiClient;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.ThirdAccessToken;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.UserThird;
import com.telsario.literature.model.api.UserApi;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.config.WechatConfig;
import com.telsario.literature.utils.manager.UserManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat delivers its results to this activity, and the activity shows no screen of its own; it
 * only dispatches them and closes.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
	
	/**
	 * Built in onCreate and reused by onNewIntent, so every incoming intent is parsed with the
	 * same app id.
	 */
	private IWXAPI api;

	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
    	api = WXAPIFactory.createWXAPI(this, WechatConfig.appId, false);
    	// The intent is parsed here, and the result comes back through onReq or onResp on this
    	// handler.
    	api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in line with the intent being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Response types other than the three handled cases fall through to finish without posting
		// anything.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){
				// This cast holds only because the type check above confirmed an authorization
				// response.
				final String code = ((SendAuth.Resp)resp).code;
				//拿到了微信返回的code,立马再去请求access_token
				String url = System.getProperty("literature.wechat", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid="+ WechatConfig.appId +"&secret="+WechatConfig.appSecret+"&grant_type=authorization_code&code="+code;
				// Work is subscribed on the IO scheduler and observed on the main thread, so the
				// toasts and events fire on the UI thread. Because the Observer is raw, onNext has
				// to cast each item.
				ApiClient.getInstance().create(UserApi.class).getThirdAccessToken(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
					@Override
					public void onSubscribe(Disposable disposable) {

					}

					public void onAccessToken(ThirdAccessToken thirdAccessToken) {
						// A successful token exchange starts the second request, the profile
						// lookup, with the token, openId and unionId it returned.
						loadWechatUser(thirdAccessToken.accessToken, thirdAccessToken.openId, thirdAccessToken.unionId);
					}

					@Override
					public void onError(Throwable throwable) {
						// On failure, a LoginSuccessEvent carrying FAIL is posted so that login
						// screens can react as well as show the toast.
						EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.FAIL));
						ToastUtils.showToast(getApplication(), "登陆失败，请重新登录");
					}

					@Override
					public void onNext(Object o) {
						onAccessToken((ThirdAccessToken) o);
					}

					@Override
					public void onComplete() {

					}
				});

			} else {
				// A denied or cancelled authorization only shows a toast; no event is posted on
				// this path.
				ToastUtils.showToast(getApplication(), "登陆失败，请重新登录");
			}
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			// All three listed codes post the same CANCEL event, and any other code posts nothing.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.CANCEL));
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.CANCEL));
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.CANCEL));
					break;
				default:
			}
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				UserRepository.getInstance().fetchUser(UserManager.getInstance().getUserName())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer() {
							@Override
							public void onSubscribe(Disposable disposable) {
							}

							public void onUser(UserInfo userInfo) {
								// Only the two fee fields are copied into the cached user, and
								// every other cached field is kept.
								UserInfo user = UserManager.getInstance().getUserInfo();
								user.userFee = userInfo.userFee;
								user.ticketFee = userInfo.ticketFee;
								UserManager.getInstance().setUserInfo(user);
								EventBus.getDefault().post(new AppEvents.UserInfoUpdateEvent());
							}

							@Override
							public void onError(Throwable throwable) {
							}

							@Override
							public void onNext(Object o) {
								onUser((UserInfo) o);
							}

							@Override
							public void onComplete() {
							}
						});
				// This event is posted straight away, before the balance refresh above has
				// returned.
				EventBus.getDefault().post(new AppEvents.ChargeWechatSuccessEvent());
			} else {
				EventBus.getDefault().post(new AppEvents.ChargeWechatFailEvent());
			}
			break;
		}
		// Finish is requested even while a token or balance request is still running, so their
		// callbacks arrive after this point.
		finish();
	}

	/**
	 * Second step of the login: fetches the WeChat profile for the given token and openId.
	 */
	public void loadWechatUser(final String accessToken, final String openId, final String unionId) {
		String url = System.getProperty("literature.wechat", "https://api.weixin.qq.com") + "/sns/userinfo?access_token="+ accessToken +"&openid=" + openId;
		ApiClient.getInstance().create(UserApi.class).getUserThird(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
			@Override
			public void onSubscribe(Disposable disposable) {

			}

			public void onUser(UserThird user) {
				// The event takes openid and unionId from the profile response and the token from
				// the earlier step; the unionId parameter goes unused.
				EventBus.getDefault().post(new AppEvents.WechatUserEvent(user.openid, accessToken, user.unionId,user.nickName,user.headImgurl));
				finish();
			}

			@Override
			public void onError(Throwable throwable) {
				EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.FAIL));
				ToastUtils.showToast(getApplication(), "登陆失败，请重新登录");
			}

			@Override
			public void onNext(Object o) {
				onUser((UserThird) o);
			}

			@Override
			public void onComplete() {

			}
		});
			}
}
