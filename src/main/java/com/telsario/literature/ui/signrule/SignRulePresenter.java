/*
 * Loads one sign rule for the key given at construction and hands it to the view. start runs the
 * request on an IO thread, and handleRule gets the result on the main thread.
 */
package com.telsario.literature.ui.signrule;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.model.bean.SignRule;
import com.telsario.literature.model.facade.UserRepository;

public class SignRulePresenter implements SignRuleContract.Presenter {
    private SignRuleContract.View view;
    /**
     * Passed unchanged to getSignRule on every start call.
     */
    private String ruleKey;
    public SignRulePresenter(SignRuleContract.View view,String key){
        ruleKey=key;
        this.view=view;
    }

    @Override
    public void start() {
        UserRepository.getInstance()
                .getSignRule(ruleKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SignRule>() {
                          @Override
                          public void onComplete() {
                          }

                          @Override
                          public void onNext(SignRule result) {
                              handleRule(result);
                          }

                          // A failed request reaches neither handleRule nor the view, so the
                          // screen keeps whatever it showed before.
                          @Override
                          public void onError(Throwable e) {

                          }

                          @Override
                          public void onSubscribe(Disposable disposable) {
                          }
                      }
                );
    }

    @Override
    public void detachView() {
        view = null;
    }

    private void handleRule(SignRule result){
        // Skips a result that arrives after detachView has cleared the view.
        if(view!=null)
            view.showSignRule(result);
    }

}
