/*
 * Declares the view callbacks and presenter requests for the bind-phone screen: sending a code,
 * binding the phone and claiming the gift, each answered through a view method.
 */
package com.telsario.literature.ui.mine.setting.bindphone;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.BindInfo;

public interface BindPhoneContract {

	interface BindPhoneView extends BaseView {
		void enablePhoneInput();
		void onBindSuccess(BindInfo bindInfo);
		void onBindFailed(String msg);
		void onGiftReceived(BindInfo bindInfo);
	}

	interface BindPhonePresenter extends BasePresenter {
		void sendVerifyCode(String phone);
		void bindPhone(String phone, String code);
		void receiveGift();
	}
}
