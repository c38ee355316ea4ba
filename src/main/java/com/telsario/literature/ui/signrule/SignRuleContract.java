/*
 * Declares a view that receives a sign rule and a presenter that adds nothing to the base
 * presenter.
 */
package com.telsario.literature.ui.signrule;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.SignRule;

public interface SignRuleContract {
    interface  View extends BaseView {
        void showSignRule(SignRule result);
    }
    interface Presenter extends BasePresenter{

    }
}
