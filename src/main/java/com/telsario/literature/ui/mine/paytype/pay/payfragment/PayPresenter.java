/*
 * Fetches the recharge amounts for one pay channel through UserRepository on an IO thread and
 * delivers them to the fragment on the main thread. The fragment is held as the view until
 * detachView clears it. After that, loads are skipped and results are dropped, but an error still
 * shows a toast.
 */
package com.telsario.literature.ui.mine.paytype.pay.payfragment;

import android.app.Activity;
import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.MoneyData;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PayPresenter implements PayFragmentContract.Presenter  {

    private Context context;
    private Activity activity;
    private PayFragmentContract.View view;
    private List<MoneyData> moneyList = new ArrayList<>();

    public PayPresenter(Activity activity, Context context, PayFragmentContract.View view) {
        this.view = view;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void start() {

    }

    /**
     * payTypeId and payType are the fragment's; payType is WECHAT_TYPE or ALIPAY_TYPE. Does
     * nothing once detached.
     */
    public void loadMoneyList(String payTypeId, String payType) {
        if (view == null) {
            return;
        }
        // The user token comes from the view, which is why the view must be checked for null
        // before this call.
        UserRepository.getInstance().getFeeList(view.getUserToken(), payTypeId, payType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListData<MoneyData>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ListData<MoneyData> listData) {
                        // detachView() may have cleared view while the request was pending.
                        if (view == null) {
                            return;
                        }
                        // Only the exact string "yes" enables first-recharge; any other value
                        // passes false.
                        if (listData.isFirstRecharge.equals("yes")) {
                            view.showMoneyList(true, listData.list);
                        } else {
                            view.showMoneyList(false, listData.list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            // A null list makes the fragment clear its amounts and its selection,
                            // and false switches the first-recharge events off.
                            view.showMoneyList(false, null);
                        }
                        // Shown even after detach, using the context captured at construction, and
                        // it displays the exception's own text.
                        ToastUtils.showToast(context, e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void detachView() {
        // After this call, loadMoneyList returns at once and pending responses are discarded.
        view = null;
    }
}
