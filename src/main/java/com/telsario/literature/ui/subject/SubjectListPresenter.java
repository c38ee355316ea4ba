/*
 * Loads subject pages for one tag and feeds them to the shared list view. loadPage asks the
 * recommend repository for 20 subjects from the given start position on an IO thread. It passes
 * the response to showList on the main thread. On failure it shows a toast, then tells the view
 * the load failed.
 */
package com.telsario.literature.ui.subject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.base.normallist.NormalListPresenter;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.SubjectInfo;
import com.telsario.literature.model.facade.RecommendRepository;
import com.telsario.literature.utils.ToastUtils;

public class SubjectListPresenter extends NormalListPresenter implements SubjectContract.Presenter{
    private String tagName;
    public SubjectListPresenter(SubjectContract.View view,String tagName) {
        super(view);
        this.tagName=tagName;
    }

    @Override
    public void loadPage(int start) {
        RecommendRepository.getInstance()
                .getSubjects(tagName,start, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListData<SubjectInfo>>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ListData<SubjectInfo> subjects) {
                        // Drops a page that arrives after the view is gone.
                        if (view != null) {
                            view.showList(subjects);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        // An API error shows its own message and any other error shows a fixed
                        // text; onLoadError follows in both cases.
                        if (e instanceof ApiException) {
                            ToastUtils.showToast(view.getViewContext(),e.getMessage());
                        }else{
                            ToastUtils.showToast(view.getViewContext(),"网络错误");
                        }
                        view.onLoadError();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }
}
