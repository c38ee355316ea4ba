/*
 * The subject list screen's contract, adding nothing to the generic list view and presenter
 * contracts.
 */
package com.telsario.literature.ui.subject;

import com.telsario.literature.base.normallist.ListContract;

public interface SubjectContract {

    interface View extends ListContract.ListView {
    }

    interface Presenter extends ListContract.ListPresenter {
    }
}
