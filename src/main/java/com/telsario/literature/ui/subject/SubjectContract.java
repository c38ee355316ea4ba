package com.telsario.literature.ui.subject;

import com.telsario.literature.base.normallist.ListContract;

public interface SubjectContract {

    interface View2 extends ListContract.ListView {
    }

    interface Presenter extends ListContract.ListPresenter {
    }
}
