/*
 * Loads recharge records page by page and passes each result to its view through showRecords.
 * Pages of 10 items are requested with the view's user token on the io scheduler, and results
 * arrive on the main thread. After detachView clears the view, loadPage does nothing and pending
 * results are dropped.
 */
package com.telsario.literature.ui.mine.payrecord;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.model.bean.AddMoneyInfo;
import com.telsario.literature.model.bean.CostInfo;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.facade.UserRepository;

import java.util.ArrayList;
import java.util.List;

class PayRecordPresenter implements PayRecordContract.Presenter {
    private List<CostInfo> records = new ArrayList<>();
    private PayRecordContract.View view;

    public PayRecordPresenter(PayRecordContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // start always reloads from the first page.
        loadPage(1);
    }

    /**
     * 分页加载充值记录
     */
    @Override
    public void loadPage(final int pageIndex) {
        if (view == null) {
            return;
        }
        // The 10 is the page size sent to the server.
        UserRepository.getInstance().getAddMoneyRecords(view.getUserToken(), pageIndex, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListData<AddMoneyInfo>>() {
                    @Override
                    public void onNext(ListData<AddMoneyInfo> page) {
                        if (view == null) {
                            return;
                        }
                        // A non-empty page reports the server's own page index and page count. An
                        // empty page, like an error below, sends null with the requested index in
                        // both number slots.
                        if (page != null && page.list != null && page.list.size() > 0) {
                            view.showRecords(page.list, page.pageIndex, page.pageCount);
                        } else {
                            view.showRecords(null, pageIndex, pageIndex);
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        if (view == null) {
                            return;
                        }
                        view.showRecords(null, pageIndex, pageIndex);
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
        view = null;
    }
}
