/*
 * Loads the user's vouchers once and lists each one as a plain TextView line in llVouchers, adding
 * a used marker where it applies. A failed request or a missing list shows a single failure line
 * instead. The request runs on an io thread and showVouchers runs on the main thread, after
 * initView has found the container.
 */
package com.telsario.literature.ui.mine.voucher;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.bean.VoucherBean;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.facade.UserRepository;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's vouchers (tickets), with their expiry and whether they were used.
 */
public class VoucherActivity extends BaseActivity {

    private LinearLayout llVouchers;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, VoucherActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voucher;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.welfare_my_vouchers);
    }

    @Override
    protected void initView() {
        llVouchers = findViewById(R.id.llVouchers);
    }

    /** The list comes untyped and unchecked from the facade: a missing list is a failure. */
    @Override
    public void loadData() {
        // A single call with 1 and Integer.MAX_VALUE. Both the result and any error arrive on the
        // main thread, where views may be added.
        UserRepository.getInstance()
                .getTicketNewList(getUserToken(), 1, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showVouchers, e -> addText(getString(R.string.voucher_load_failed)));
    }

    private void showVouchers(BaseListData data) {
        if (data.list == null) {
            addText(getString(R.string.voucher_load_failed));
            return;
        }
        // The raw list is turned back into a JSON tree and read as List<VoucherBean>, so Gson maps
        // each untyped entry's fields to VoucherBean by name.
        List<VoucherBean> vouchers = new Gson().fromJson(new Gson().toJsonTree(data.list.list), new TypeToken<List<VoucherBean>>() {}.getType());
        // An empty list shows only the none line, and the loop below then adds nothing.
        if (vouchers.isEmpty()) {
            addText(getString(R.string.voucher_none));
        }
        for (VoucherBean voucher : vouchers) {
            addText(getString(R.string.voucher_item, voucher.ticketName, voucher.expireTime)
                    + ("yes".equals(voucher.used) ? getString(R.string.voucher_used) : ""));
        }
    }

    private void addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        // Each line gets dp(6) of padding above and below and none at the sides.
        view.setPadding(0, dp(6), 0, dp(6));
        llVouchers.addView(view);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
