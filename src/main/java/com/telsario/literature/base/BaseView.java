package com.telsario.literature.base;

import android.content.Context;

/**
 * What every presenter may ask of its view.
 */
public interface BaseView {

    Context getContext();

    void showLoading();

    void hideLoading();

    BasePresenter getPresenter();
}
