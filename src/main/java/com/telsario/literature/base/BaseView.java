package com.telsario.literature.base;

import android.content.Context;

/**
 * What every presenter may ask of its view.
 */
public interface BaseView {

    Context getContext();

    void showLoading();

    void hideLoading();

    /** The UN value requests send for the logged-in user: the user name (view.getUserId() callers use this: Context has a hidden int getUserId()). */
    String getUserToken();

    Context getViewContext();

    BasePresenter getPresenter();
}
