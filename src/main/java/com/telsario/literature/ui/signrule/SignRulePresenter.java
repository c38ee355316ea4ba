package com.telsario.literature.ui.signrule;

import b.a.n;

import com.telsario.literature.model.bean.SignRule;
import com.telsario.literature.model.facade.UserRepository;

public class SignRulePresenter implements SignRuleContract.Presenter {
    private SignRuleContract.View2 view;
    private String ruleKey;
    /**
     * The key is passed unchanged to getSignRule on every call to start.
     */
    public SignRulePresenter(SignRuleContract.View2 view1,String key){
        ruleKey=key;
        view=view1;
    }

    @Override
    public void start() {
        UserRepository.getInstance()
                .getSignRule(ruleKey)
                .b(b.a.h.a_2.b())
                .a(b.a.a.b.a_2.a())
                .b(new n<SignRule>() {
                          @Override
                          public void d_() {
                          }

                          @Override
                          public void a_(SignRule result) {
                              // Errors are ignored below, so on failure the view receives nothing
                              // and keeps whatever it showed before.
                              handleRule(result);
                          }

                          @Override
                          public void a(Throwable e) {

                          }

                          @Override
                          public void a(b.a.b.b_2 disposable) {
                          }
                      }
                );
    }

    @Override
    public void detach() {
        view = null;
    }

    private void handleRule(SignRule result){
        // detach may clear the view before the request completes. The null check drops late
        // results.
        if(view!=null)
            view.showSignRule(result);
    }

}
