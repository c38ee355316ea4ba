/*
 * Presenter for the bind-phone screen. Each request method makes one UserRepository call on the io
 * scheduler and delivers the result to the view on the main thread. detachView clears the view,
 * and each callback returns early when it is null, so responses that arrive after detach are
 * dropped. bindPhone and receiveGift read the user token from the view before subscribing, so the
 * view must be attached when they are called.
 */
package com.telsario.literature.ui.mine.setting.bindphone;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.ToastUtils;

public class BindPhonePresenterImpl implements BindPhoneContract.BindPhonePresenter {

	private BindPhoneContract.BindPhoneView view;
	/**
	 * Used for toasts in sendVerifyCode. The other requests toast through the view's own context.
	 */
	private Context context;

	public BindPhonePresenterImpl(BindPhoneContract.BindPhoneView view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public void start() {

	}
	@Override
	public void sendVerifyCode(String phone) {
		// Only failure is reported. A false result or an error re-enables the phone field, which
		// stops the activity's countdown, while true leaves the countdown running. A null result
		// is ignored.
		UserRepository.getInstance().getValidateCode("changephone", phone, "aliyun").subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

					@Override
					public void onSubscribe(Disposable d) { }

					@Override
					public void onNext(Boolean result) {
						if (view == null) return;
						if (result == null) return;

						if (!result) {
							view.enablePhoneInput();
							ToastUtils.showToast(context, "获取验证码失败");
						}
					}

					@Override
					public void onError(Throwable e) {
						if (view == null) return;
						view.enablePhoneInput();
						ToastUtils.showToast(context, "获取验证码失败");
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	public void bindPhone(String phone, String code) {
		// The user id goes through AppConfig.encodeUserName here. Success needs retCode "1" and a non-null
		// detail. Anything else passes retMsg to onBindFailed.
		UserRepository.getInstance().bindPhoneByLottery(AppConfig.encodeUserName(view.getUserToken()), code, phone)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseDetailData<BindInfo>>() {
					@Override
					public void onSubscribe(Disposable disposable) {

					}

					@Override
					public void onNext(BaseDetailData<BindInfo> data) {
						if (view == null) return;
						if (data == null) return;

						if (data.result.getRetCode().equals("1") && data.detail != null) {
							view.onBindSuccess(data.detail);
						} else {
							view.onBindFailed(data.result.getRetMsg());
						}
					}

					@Override
					public void onError(Throwable e) {
						if (view == null) return;
						// When offline, the view gets the fixed failure text. Otherwise it gets
						// the exception's message, and onBindFailed swaps in its default text if
						// that message is empty.
						if (!ToastUtils.isNetworkConnected(false)) {
							view.onBindFailed("绑定手机号失败");
						} else {
							view.onBindFailed(e.getMessage());
						}
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	public void detachView() {
		// After this, every pending callback exits at its null check.
		view = null;
	}
	@Override
	public void receiveGift() {
		// The user id is passed without AppConfig.encodeUserName here. The success rule matches bindPhone:
		// retCode "1" with a non-null detail.
		UserRepository.getInstance().getBindPhoneTicket(view.getUserToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BaseDetailData<BindInfo>>() {
					@Override
					public void onSubscribe(Disposable disposable) {

					}

					@Override
					public void onNext(BaseDetailData<BindInfo> data) {
						if (view == null) return;
						if (data == null) return;
						if (data.result.getRetCode().equals("1") && data.detail != null) {
							view.onGiftReceived(data.detail);
						} else {
							// Any response without retCode "1" and a detail shows the generic
							// claim-failure toast.
							ToastUtils.showToast(view.getContext(), "领取失败");
						}
					}

					@Override
					public void onError(Throwable e) {
						if (view == null) return;
						// When offline, the generic claim-failure toast is shown. Otherwise the
						// toast shows the exception's message.
						if (!ToastUtils.isNetworkConnected(false)) {
							ToastUtils.showToast(view.getContext(), "领取失败");
						} else {
							ToastUtils.showToast(view.getContext(), e.getMessage());
						}
					}

					@Override
					public void onComplete() {

					}
				});
	}
}
