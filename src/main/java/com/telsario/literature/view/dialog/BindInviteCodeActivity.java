/*
 * Shows a reward page built only from Intent extras. start packs five strings under fixed keys and
 * launches the activity from the application context, and initView reads the same keys back into
 * the title, amount, two text lines and button. The key strings in start and initView must match
 * exactly, since a mismatched key gives that view null text. Tapping the button finishes the page.
 */
package com.telsario.literature.view.dialog;

import android.content.Intent;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;

/**
 * The reward page: a title, the amount, two lines of text and a button that closes it. Opened
 * from anywhere, without a Context of the caller's.
 */
public class BindInviteCodeActivity extends BaseActivity {

    public static void start(String title, String amount, String line1, String button, String line2, int type) {
        Intent intent = new Intent(ReaderApplication.context, BindInviteCodeActivity.class);
        // The application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("amount", amount);
        intent.putExtra("line1", line1);
        intent.putExtra("button", button);
        intent.putExtra("line2", line2);
        ReaderApplication.context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_invite_code;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tvRewardTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tvRewardAmount)).setText(getIntent().getStringExtra("amount"));
        ((TextView) findViewById(R.id.tvRewardLine1)).setText(getIntent().getStringExtra("line1"));
        ((TextView) findViewById(R.id.tvRewardLine2)).setText(getIntent().getStringExtra("line2"));
        TextView button = findViewById(R.id.tvRewardButton);
        button.setText(getIntent().getStringExtra("button"));
        button.setOnClickListener(v -> finish());
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
