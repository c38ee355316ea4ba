/*
 * Shows a pull-to-refresh list of subjects for one tag, built on the shared list activity. The tag
 * arrives through an intent extra set by start and becomes the toolbar title. It is also handed to
 * SubjectListPresenter, which loads the pages. Tapping an item opens HtmlActivity with that
 * subject's url and name.
 */
package com.telsario.literature.ui.subject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telsario.literature.R;
import com.telsario.literature.adapter.SubjectListAdapter;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.base.normallist.BaseCommListActivity;
import com.telsario.literature.base.normallist.BaseCommListAdapter;
import com.telsario.literature.base.normallist.ListContract;
import com.telsario.literature.decoration.SpaceItemDecoration;
import com.telsario.literature.model.bean.SubjectInfo;
import com.telsario.literature.ui.html.HtmlActivity;
import com.telsario.literature.utils.ToastUtils;

public class SubjectListActivity extends BaseCommListActivity<SubjectInfo> implements SubjectContract.View {
    /**
     * Intent extra key shared by start, which writes the tag, and onCreate, which reads it.
     */
    public static String EXTRA_TAG_NAME = "key_tagName";
    private String tagName;

    @Override
    protected boolean hasPullToRefresh() {
        return true;
    }

    @Override
    protected int getHeaderLayoutId() {
        return 0;
    }

    @Override
    protected void setupDecoration() {
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(ToastUtils.dpToPx(context, 15), false));
    }

    @Override
    protected BaseCommListAdapter<SubjectInfo> createAdapter() {
        final SubjectListAdapter adapter = new SubjectListAdapter();
        // The adapter is final so the listener can look up the tapped item by its position at
        // click time.
        adapter.setOnItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HtmlActivity.launch(SubjectListActivity.this, adapter.getItem(position).url,adapter.getItem(position).name);
            }
        });
        return adapter;
    }

    @Override
    protected ListContract.ListPresenter createPresenter() {
        // tagName must already be set here, which is why onCreate reads the extra first.
        return new SubjectListPresenter(this,tagName);
    }

    public static void start(Context context, String tag){
        Intent intent = new Intent(context,SubjectListActivity.class);
        intent.putExtra(EXTRA_TAG_NAME,tag);
        context.startActivity(intent);
    }

    @Override
    public void onRetry() {
        super.reload();
    }

    @Override
    protected void showEmpty() {
        findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subject;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.subject_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so tagName is ready if the base class creates the presenter
        // during its own onCreate.
        tagName = getIntent().getStringExtra(EXTRA_TAG_NAME);
        super.onCreate(savedInstanceState);
        // Placed after super.onCreate, where the base class may set up titleView; the tag name
        // becomes the title shown.
        titleView.setText(tagName);

    }

    @Override
    protected void onResume() {
        super.onResume();
        logPageView("subject",null,null);
    }

}
