package com.telsario.literature.base.normallist;

/**
 * The presenter of a paged list: loadData() asks for the first page, loadPage(int) is the
 * subclass's request, whose answer goes to view.showList or view.onLoadError.
 */
public abstract class NormalListPresenter implements ListContract.ListPresenter {

    protected ListContract.ListView view;

    public NormalListPresenter(ListContract.ListView view) {
        this.view = view;
    }

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void loadData() {
        loadPage(1);
    }

    @Override
    public void detachView() {
        view = null;
    }
}
