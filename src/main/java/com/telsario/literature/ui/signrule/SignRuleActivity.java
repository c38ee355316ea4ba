/*
 * Shows one sign-in rule. start puts the rule key into the intent, and initView builds the
 * presenter with that key. loadData starts the presenter, which answers through showSignRule with
 * the rule's title and text.
 */
package com.telsario.literature.ui.signrule;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.bean.SignRule;

/**
 * The sign-in rules for a rule key: its title in the title bar and its text.
 */
public class SignRuleActivity extends BaseActivity implements SignRuleContract.View {

    private SignRuleContract.Presenter mPresenter;
    private TextView tvRuleContent;

    public static void start(Context context, String ruleKey) {
        Intent intent = new Intent(context, SignRuleActivity.class);
        // The "ruleKey" extra name must match the one read in initView.
        intent.putExtra("ruleKey", ruleKey);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_rule;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.sign_rule_title);
    }

    @Override
    protected void initView() {
        tvRuleContent = findViewById(R.id.tvRuleContent);
        // A missing extra gives a null key to the presenter.
        mPresenter = new SignRulePresenter(this, getIntent().getStringExtra("ruleKey"));
    }

    @Override
    public void loadData() {
        mPresenter.start();
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showSignRule(SignRule result) {
        // The rule's own title replaces the default title from getTitleText.
        titleView.setText(result.title);
        tvRuleContent.setText(result.content);
    }
}
