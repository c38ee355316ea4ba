/*
 * The fragment counterpart of BaseActivity. onCreateView inflates the layout without attaching it,
 * binds ButterKnife to it, then runs initView, initListener, initData and loadData in that order
 * before returning the view. Loading indicators are handed to the host activity when it is a
 * BaseView. onDestroyView detaches the presenter and unbinds the views.
 */
package com.telsario.literature.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.literature.utils.manager.UserManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The base of every fragment: inflates getLayoutId(), binds ButterKnife, then runs initView(),
 * initListener(), initData() and loadData(), as BaseActivity does.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view, so it is not added to container
        // here.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Bound before the hooks run, so they can use the bound fields.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initListener();
        initData();
        loadData();
        return view;
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    public void loadData() {
    }

    @Override
    public void showLoading() {
        // A host that is not a BaseView shows no loading indicator.
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).hideLoading();
        }
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public String getUserToken() {
        // The logged-in user's name from UserManager, the same value BaseActivity returns.
        return UserManager.getInstance().getUserName();
    }

    @Override
    public void onDestroyView() {
        // Done per view, not per fragment: if the fragment makes a new view, onCreateView binds it
        // and runs the hooks again.
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }
}
