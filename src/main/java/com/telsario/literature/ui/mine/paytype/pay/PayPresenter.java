/*
 * Does the recharge screen's network work with RxJava: requests run on the io scheduler, and most
 * chains handle their results on the main thread. Two independent chains run. loadPayTypes decides
 * which channel rows the view shows and records their ids. start fetches keys, then model classes,
 * then walks the classes one by one looking for an advert to show. pay makes sure the static
 * Alipay and WeChat credentials are filled, fetching and decoding them if needed, then creates a
 * server order and hands it to the chosen channel. A confirmed payment ends in refreshUserInfo,
 * which updates the cached balance and tells the view to show success.
 */
package com.telsario.literature.ui.mine.paytype.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.R;
import com.telsario.literature.api.ApiException;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.AlipayData;
import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.ModelListData;
import com.telsario.literature.model.bean.MoneyData;
import com.telsario.literature.model.bean.PayInfo;
import com.telsario.literature.model.bean.PayTypeInfo;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.WechatData;
import com.telsario.literature.model.bean.gsonData.OrderInfoData;
import com.telsario.literature.model.bean.gsonData.PayDetailData;
import com.telsario.literature.model.data.repository.HomeRepository;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.ui.mine.paytype.alipay.AlipayCallback;
import com.telsario.literature.ui.mine.paytype.alipay.AlipayPay;
import com.telsario.literature.ui.mine.paytype.wechat.PayConfig;
import com.telsario.literature.utils.DownloadRecorder;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.constants.CachePaths;
import com.telsario.literature.utils.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PayPresenter implements PayContract.Presenter {
    /**
     * Set from keys.key1 in loadPayKeys and null until then. The activity loads ads with it only
     * when it is non-empty.
     */
    public String appId;
    /**
     * Replaced by each model-class response. loadAdvertAt indexes into whatever list was assigned
     * last.
     */
    private List<ModelClass> modelClasses;
    private List<MoneyData> payMoneyList = new ArrayList<>();
    /**
     * Cleared by detachView. Callbacks that test it for null drop their results once the screen
     * has detached.
     */
    private PayContract.View view;
    private Context context;
    private String currentOrderId;
    private Activity activity;
    /**
     * The id of the pay type whose trimmed tag matched. It stays null until loadPayTypes gets a
     * response.
     */
    private String wechatPayTypeId;
    private String alipayPayTypeId;
    /**
     * The activity is used to start the Alipay and WeChat flows and for some toasts. The context
     * is used for the other toasts.
     */
    public PayPresenter(Activity activity, Context context, PayContract.View view) {
        this.view = view;
        this.context = context;
        this.activity = activity;
    }

    // Loads the model classes one after another and shows the advert block when one is found
    private void loadAdvertAt(final int index) {
        // Each step requests the block list for modelClasses[index] using its type, classId and
        // id. The next index is requested from both onNext and onError, so one failing class does
        // not end the walk, and the walk stops after the last index.
        HomeRepository.getInstance().loadBlockList(modelClasses.get(index).type,
                modelClasses.get(index).classId + "",
                modelClasses.get(index).id + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ModelListData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                    @Override
                    public void onNext(ModelListData modelListData) {
                        if (StringUtils.isEmpty(modelClasses)) {
                            return;
                        }
                        if (modelListData != null) {
                            if (view == null) return;

                            // Only a classType 1 response touches the banner. If its first item is
                            // an Adverts, that advert is shown. An empty list hides the banner
                            // through showAd(null). A first item of any other type leaves the
                            // banner as it is. A later class can still replace what an earlier one
                            // showed.
                            if (modelListData.classType == 1) {
                                if (modelListData != null && modelListData.list != null && modelListData.list.size() > 0) {
                                    if (modelListData.list.get(0) instanceof Adverts) {
                                        view.showAd((Adverts) modelListData.list.get(0));
                                    }
                                } else {
                                    view.showAd(null);
                                }
                            }
                        }
                        // Example: with 3 classes, index 2 satisfies 2 >= 2 and ends the walk,
                        // while indexes 0 and 1 go on to the next one.
                        if (index >= modelClasses.size() - 1) {
                            return;
                        }
                        loadAdvertAt(index + 1);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (index >= modelClasses.size() - 1) {
                            return;
                        }
                        loadAdvertAt(index + 1);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    private void loadModelClasses(String key1, String key2) {
        // There is no observeOn here, so onNext runs on an io thread. loadAdvertAt switches to the
        // main thread itself before it touches the view.
        HomeRepository.getInstance().getModelClasses(key1,
                key2,
                1, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ListData<ModelClass>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ListData<ModelClass> modelClassListData) {
                        // A null response or a null list leaves modelClasses and the banner
                        // unchanged. Errors are ignored.
                        if (modelClassListData != null && modelClassListData.list != null) {
                            modelClasses = modelClassListData.list;
                            loadAdvertAt(0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * First step of the advert chain. Both keys must be non-empty, otherwise nothing further loads
     * and appId stays unset. key1 becomes appId before the model classes load, so it is already
     * set by the time loadAdvertAt reaches showAd.
     */
    private void loadPayKeys() {
        HomeRepository.getInstance().getKeys("12", null)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Keys>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(final Keys keys) {
                        if (keys == null || TextUtils.isEmpty(keys.key1) || TextUtils.isEmpty(keys.key2)) {
                            return;
                        }
                        appId = keys.key1;
                        loadModelClasses(keys.key1, keys.key2);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void start() {
        loadPayKeys();

    }

    @Override
    public void pay(MoneyData moneyData, String payType, String amountId, String pid) {
        // The credentials live in static fields of AlipayPay and PayConfig. Once all seven are
        // filled, every later call in the same process goes straight to createOrderAndPay without
        // fetching.
        if (view == null) return;
        if (!TextUtils.isEmpty(AlipayPay.alipayPrId) && !TextUtils.isEmpty(AlipayPay.alipayPrSecret) &&
                !TextUtils.isEmpty(PayConfig.wechatId) && !TextUtils.isEmpty(PayConfig.wechatKey) &&
                !TextUtils.isEmpty(PayConfig.wechatSecret) && !TextUtils.isEmpty(PayConfig.mchId) && !
                TextUtils.isEmpty(PayConfig.wechatUrl)) {
            createOrderAndPay(moneyData, payType, amountId, pid);
            return;
        }
        // Pay credentials are missing, fetch them before creating the order
        long timestamp = System.currentTimeMillis();
        // The request carries this timestamp string together with a signature over the same string
        // joined to a fixed suffix.
        String tmp = "" + timestamp;
        final String secName = DownloadRecorder.sign(tmp + "|YOUR_PAY_CONFIG_KEY");
        UserRepository.getInstance().getPayDetail(secName, tmp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PayDetailData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(PayDetailData payDetailData) {
                        // A detached view gets only a failure toast, and the fetched credentials
                        // are not stored.
                        if (view == null) {
                            ToastUtils.showToast(context, "支付失败");
                            return;
                        }
                        PayInfo payInfo = payDetailData.getPayInfo();
                        // A null PayInfo ends the flow here, with no order and no message.
                        if (payInfo != null) {
                            AlipayData mAlipayData = payInfo.mAlipayData;
                            WechatData mWechatData = payInfo.mWechatData;
                            try {

                                // Each decoded value overwrites its static field. A channel whose
                                // data block is missing keeps its previous values.
                                if (mAlipayData != null) {
                                    AlipayPay.alipayPrId = DownloadRecorder.decode(mAlipayData.alipayprId);

                                    AlipayPay.alipayPrSecret = DownloadRecorder.decode(mAlipayData.alipayPrSecret);

                                    AlipayPay.alipayUrl = "http://pay.example//" + DownloadRecorder.decode(mAlipayData.alipayUrl);
                                }

                                if (mWechatData != null) {
                                    PayConfig.wechatId = DownloadRecorder.decode(mWechatData.wechatId);

                                    PayConfig.wechatSecret = DownloadRecorder.decode(mWechatData.wechatSecret);

                                    PayConfig.mchId = DownloadRecorder.decode(mWechatData.mchId);

                                    PayConfig.wechatKey = DownloadRecorder.decode(mWechatData.wechatKey);

                                    PayConfig.wechatUrl = "http://pay.example//" + DownloadRecorder.decode(mWechatData.wechatUrl);
                                }
                            } catch (Exception e) {

                                // A decode failure is only logged. The order is still created, and
                                // createOrderAndPay's own checks show a failure toast if that
                                // channel's fields are still empty.
                                e.printStackTrace();
                            }

                            createOrderAndPay(moneyData, payType, amountId, pid);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // This fetch failure shows a toast rather than the view's fail dialog.
                        throwable.printStackTrace();
                        if (view != null) {
                            ToastUtils.showToast(view.getContext(), "支付失败");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void detachView() {
        // After this, the view checks in the callbacks make pending responses return without
        // touching the screen.
        view = null;
    }

    /**
     * The order request carries the user token, moneyData.id, the channel, a subject built from
     * the app name, the amount as a string and amountId. The channel's fields are checked only
     * after the server has returned the order.
     */
    public void createOrderAndPay(final MoneyData moneyData, final String payType, String amountId, String pid) {
        if (view == null) return;
        UserRepository.getInstance().createOrder(view.getUserToken(),
                moneyData.id, payType,
                CachePaths.getString(R.string.app_name) + "充值",
                moneyData.money + "", amountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderInfoData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onNext(OrderInfoData orderInfoData) {
                        if (view == null) return;
                        // Records moneyData.id, not the server's order id. The server's order id
                        // is passed to the payment flows below.
                        currentOrderId = moneyData.id;
                        if (payType.equals(PayActivity.PAY_TYPE_ALIPAY)) {
                            // For Alipay only the id, secret and url are checked here.
                            if (!TextUtils.isEmpty(AlipayPay.alipayPrId) && !TextUtils.isEmpty(AlipayPay.alipayPrSecret) && !TextUtils.isEmpty(AlipayPay.alipayUrl)) {
                                AlipayPay alipayPay = new AlipayPay(activity);
                                alipayPay.pay(orderInfoData.getPayOrderInfo().orderId, CachePaths.getString(R.string.app_name) + "充值",
                                        CachePaths.getString(R.string.app_name) + "充值",
                                        moneyData.money,
                                        AlipayPay.alipayUrl,
                                        new AlipayCallback() {
                                            @Override
                                            public void onResult(String resultStatus, String memo) {
                                                // Looper.prepare gives the thread running this
                                                // callback a message queue. Looper.loop then blocks
                                                // that thread until its looper quits.
                                                Looper.prepare();
                                                // 6001 means the user cancelled, which is not reported as a failure
                                                if (TextUtils.equals("9000", resultStatus) || TextUtils.equals("8000", resultStatus)) {
                                                    refreshUserInfo();
                                                } else if (!TextUtils.equals("6001", resultStatus)) {
                                                    view.showPayFail();
                                                }

                                                Looper.loop();
                                            }
                                        });
                            } else {
                                ToastUtils.showToast(activity, "支付失败");
                            }


                        } else if (payType.equals(PayActivity.PAY_TYPE_WECHAT)) {
                            // For WeChat the id, mch id, url and key are checked. The secret is
                            // checked only in pay.
                            if (!TextUtils.isEmpty(PayConfig.wechatId) && !TextUtils.isEmpty(PayConfig.mchId)
                                    && !TextUtils.isEmpty(PayConfig.wechatUrl) && !TextUtils.isEmpty(PayConfig.wechatKey)) {
                                // PayConfig is initialised with the activity before every launch.
                                // This branch registers no callback; success and failure are
                                // handled by PayActivity's WeChat charge event subscribers.
                                PayConfig.getInstance().init(activity);
                                PayConfig.getInstance().launchWechat(orderInfoData.getPayOrderInfo().orderId, moneyData.money);
                            } else {
                                ToastUtils.showToast(context, "支付失败");
                            }


                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An ApiException with code "0" shows a generic order failure toast, and
                        // any other code shows the server's message. Errors that are not
                        // ApiException show nothing.
                        if (throwable instanceof ApiException) {
                            ApiException ex = (ApiException) throwable;
                            if ("0".equals(ex.getCode())) {
                                ToastUtils.showToast(context, "生成订单失败!");
                            } else {
                                ToastUtils.showToast(context, ex.getErrorMessage().toString());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void refreshUserInfo() {
        // Only userFee and ticketFee are copied into the cached UserInfo, and the other cached
        // fields are kept. The cache is stored before the update event is posted, so a subscriber
        // that reads UserManager on that event sees the new fees.
        UserRepository.getInstance().fetchUser(view.getUserToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (view == null) {
                            return;
                        }
                        if (userInfo == null) {
                            return;
                        } else {
                            UserInfo tmpUserInfo = UserManager.getInstance().getUserInfo();
                            tmpUserInfo.userFee = userInfo.userFee;

                            tmpUserInfo.ticketFee = userInfo.ticketFee;

                            UserManager.getInstance().setUserInfo(tmpUserInfo);

                            EventBus.getDefault().post(new AppEvents.UserInfoUpdateEvent());
                            view.showPaySuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed refresh still shows the success dialog. Only the balance update
                        // and the event are skipped.
                        view.showPaySuccess();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void loadPayTypes() {
        if (view == null) return;
        UserRepository.getInstance().getPayTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListData<PayTypeInfo>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ListData<PayTypeInfo> payTypeListData) {
                        if (view == null) return;
                        if (payTypeListData != null && payTypeListData.list != null && payTypeListData.list.size() > 0) {
                            boolean hasAlipay = false;
                            boolean hasWechat = false;
                            // Tags are trimmed before comparing, so " alipay " matches. If a tag
                            // appears more than once, the last entry's id wins. Example: tags
                            // wechat and alipay lead to showBothPayTypes, which selects WeChat.
                            for (PayTypeInfo payTypeInfo : payTypeListData.list) {
                                if (payTypeInfo.tag.trim().equals(PayActivity.PAY_TYPE_ALIPAY)) {
                                    hasAlipay = true;
                                    alipayPayTypeId = payTypeInfo.id;
                                } else if (payTypeInfo.tag.trim().equals(PayActivity.PAY_TYPE_WECHAT)) {
                                    hasWechat = true;
                                    wechatPayTypeId = payTypeInfo.id;
                                }
                            }

                            // When neither tag is present, no show method runs and no fragment is
                            // created. currentPayType then stays null and the pay button does
                            // nothing.
                            if (hasAlipay && hasWechat) {
                                view.showBothPayTypes();
                            } else if (hasAlipay && !hasWechat) {
                                view.showAlipayOnly();
                            } else if (!hasAlipay && hasWechat) {
                                view.showWechatOnly();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public String getAlipayPayTypeId() {
        // Read by PayActivity when it first builds each channel's fragment. It is null if no pay
        // types have arrived.
        return alipayPayTypeId;
    }

    @Override
    public String getWechatPayTypeId() {
        return wechatPayTypeId;
    }

    @Override
    public String getAppId() {
        return appId;
    }

}
