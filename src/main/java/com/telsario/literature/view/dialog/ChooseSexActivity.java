/*
 * Lets the reader pick a reading preference, stored in AppSettings as "1" for the boy view or "2"
 * for the girl view. initView selects whichever view matches the stored value, so neither is
 * selected while the stored value is anything else, and each tap goes through choose, which stores
 * the value and closes the page.
 */
package com.telsario.literature.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.data.local.AppSettings;

/**
 * The reading preference: boys' or girls' books, kept in AppSettings; a choice closes the page.
 */
public class ChooseSexActivity extends BaseActivity {

    public static void start(Context context, boolean firstStart) {
        context.startActivity(new Intent(context, ChooseSexActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_sex;
    }

    @Override
    protected String getTitleText() {
        return "阅读偏好";
    }

    @Override
    protected void initView() {
        View boy = findViewById(R.id.tvBoy);
        View girl = findViewById(R.id.tvGirl);
        boy.setSelected("1".equals(AppSettings.getInstance().getReadPreference()));
        girl.setSelected("2".equals(AppSettings.getInstance().getReadPreference()));
        boy.setOnClickListener(v -> choose("1"));
        girl.setOnClickListener(v -> choose("2"));
    }

    /**
     * Stores first and then finishes; each tap overwrites whatever preference was stored before.
     */
    private void choose(String preference) {
        AppSettings.getInstance().setReadPreference(preference);
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
