package com.telsario.literature.base;

/**
 * A screen's presenter: start() when the screen is ready, detachView() when it goes.
 */
public interface BasePresenter {

    void start();

    void detachView();
}
