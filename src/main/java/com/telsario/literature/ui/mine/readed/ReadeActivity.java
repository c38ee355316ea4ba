/*
 * Shows the user's reading history, lets them select records and delete them in bulk, and reloads
 * when shelf events arrive. initView registers with EventBus, creates ReadedPresenter, wires the
 * list, the manage toggle and the select-all box, and then calls loadData. The presenter replies
 * through showRecords, onBookMarkChanged and onDeleteFinished, and it only calls showRecords with
 * data read from the local store. The select-all box and the adapter's selection update each
 * other, and suppressCheckListener keeps the box's programmatic changes from being fed back into
 * adapter.selectAll.
 */
package com.telsario.literature.ui.mine.readed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.adapter.ReadedAdapter;
import com.telsario.literature.base.BaseListActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.facade.BookRepository;
import android.support.annotation.Keep;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadeActivity extends BaseListActivity implements ReadedContract.View {

    /**
     * Intent extra key that start uses to pass the user name.
     */
    private static String EXTRA_USERNAME = "username";
    @BindView(R.id.tvDeleteBook)
    TextView mTvDelete;
    @BindView(R.id.rv)
    RecyclerView mRvRecords;
    @BindView(R.id.llLoadMore)
    LinearLayout llLoadMore;
    @BindView(R.id.rlBottom)
    RelativeLayout rlBottom;
    @BindView(R.id.cbAll)
    CheckBox cbAll;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.nsv)
    NestedScrollView mNsv;
    @BindView(R.id.line)
    ImageView mLine;
    private ReadedContract.Presenter presenter;
    private int page;
    @Keep
    public List<BookReadRecord> records = new ArrayList<>();
    private ReadedAdapter adapter;
    /**
     * Set just before code changes cbAll itself; the check listener reads it once and resets it,
     * so that change updates the label and the delete button without re-selecting every item.
     */
    private boolean suppressCheckListener;


    public static void start(Context context, String userName) {
        Intent intent = new Intent(context, ReadeActivity.class);
        intent.putExtra(EXTRA_USERNAME, userName);
        context.startActivity(intent);
    }

    /**
     * Load-more paging is off; the presenter asks for up to 1000 records per page instead.
     */
    @Override
    protected boolean hasLoadMore() {
        return false;
    }

    @Override
    protected void onLoadMore() {
        // The pre-increment advances page before it is requested.
        presenter.loadPage(++page);
    }

    @Override
    protected void onRefresh() {
        recyclerView.scrollToPosition(0);
        page=1;
        presenter.loadPage(page);
    }

    protected void initList(){

        adapter = new ReadedAdapter();
        super.setupList(mRvRecords, srl,llLoadMore,mNsv);

        mRvRecords.setAdapter(adapter);

        adapter.setListener(new ReadedAdapter.ReadedAdapterListener() {
            @Override
            public void onSelectionChanged(int pos) {
                // Example: with 5 rows and 5 selected, the box is checked silently; when a row is
                // then deselected and the box was checked, it is unchecked silently, so the
                // adapter's own selection stays as it is.
                if (adapter.getSelectedIds().size() == adapter.getItemCount()) {
                    // 在此处设置默认选中状态时不出发监听
                    suppressCheckListener = true;
                    cbAll.setText("取消全选");
                    cbAll.setChecked(true);
                } else {
                    if (cbAll.isChecked()) {
                        suppressCheckListener = true;
                        cbAll.setText("全选");
                        cbAll.setChecked(false);
                    }
                }
                // The delete button is active only while at least one record is selected.
                if (adapter.getSelectedIds().size() > 0) {
                    mTvDelete.setEnabled(true);
                    mTvDelete.setClickable(true);
                }else {
                    mTvDelete.setEnabled(false);
                    mTvDelete.setClickable(false);
                }
            }

            @Override
            public void onAddToShelf(int pos, Books book) {
                // On success the presenter calls onBookMarkChanged with this same position.
                presenter.addToShelf(pos, book);
            }
        });
    }

    @Override
    public void onBookMarkChanged(int position) {
        // Marks the row as bookmarked, saves only that one record back to the local store, and
        // redraws that row.
        records.get(position).isBookMark = 1;
        List<BookReadRecord> tmp = new ArrayList<>();
        tmp.add(records.get(position));
        BookRepository.getInstance().saveReadRecords(tmp);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void showRecords(List<BookReadRecord> records) {
        hideLoading();
        hideEmptyView();
        setRefreshing(false);
        if (!StringUtils.isEmpty(records)) {
            if (this.records != null) {
                this.records.clear();
            }
            // The incoming list replaces the old one, and selectAll(false) drops earlier checks
            // whose rows may no longer exist.
            this.records = records;
            adapter.setData(this.records);
            adapter.selectAll(false);
            tvRight.setVisibility(View.VISIBLE);
        }else {
            // An empty or null result while rows are already shown leaves them on screen;
            // onDeleteFinished clears records first, so that deleting everything reaches the empty
            // state.
            if (this.records != null && this.records.size() > 0) {
                return;
            }
            adapter.clear();
            showEmptyState();
        }
    }

    @Override
    public void onDeleteFinished(final boolean success) {
        // Re-enables the buttons that the delete click disabled, whether the delete succeeded or
        // failed.
        tvRight.setClickable(true);
        mTvDelete.setClickable(true);
        if (!success) {
            return;
        }
        // Cleared so that an empty reload falls through to showEmptyState instead of keeping the
        // deleted rows; this activity is itself subscribed to ShelfChangedEvent, so
        // onUpdateReadRecord also runs for the post below.
        records.clear();
        presenter.loadLocalRecords();
        EventBus.getDefault().post(new AppEvents.ShelfChangedEvent());
    }

    public void showEmptyState() {
        // A null value counts as "nothing shown", which the empty branch of showRecords treats
        // like an empty list.
        records = null;
        hideLoading();
        hideNetError();
        adapter.clear();
        setRefreshing(false);
        tvRight.setVisibility(View.GONE);
        rlBottom.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        super.initView();
        tvRight.setText("管理");
        EventBus.getDefault().register(this);
        presenter = new ReadedPresenter(context, this);
        initList();

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom bar's visibility is the mode flag, where visible means selection
                // mode; leaving that mode hides the checkboxes but keeps the adapter's selection.
                if (rlBottom.getVisibility() == View.VISIBLE) {
                    tvRight.setText("管理");
                    adapter.setCheckVisibility(View.GONE);
                    rlBottom.setVisibility(View.GONE);
                }else {
                    // Entering selection mode unchecks the box; if it was checked, the listener
                    // clears the adapter's selection as well.
                    cbAll.setChecked(false);
                    tvRight.setText("完成");
                    rlBottom.setVisibility(View.VISIBLE);
                    adapter.setCheckVisibility(View.VISIBLE);
                }
                // The divider line follows the bottom bar.
                mLine.setVisibility(rlBottom.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

            }
        });

        cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A user tap selects or clears every row, while a programmatic change only resets
                // the flag; in both cases the label and the delete button follow isChecked.
                if (!suppressCheckListener) {
                    adapter.selectAll(isChecked);
                }else {
                    suppressCheckListener = false;
                }
                mTvDelete.setClickable(isChecked);
                cbAll.setText(isChecked ? "取消全选" : "全选");
                mTvDelete.setEnabled(isChecked);
            }
        });

        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bookrecord;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "阅读历史";
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }


    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads page 1 only while the application is in the foreground.
        if (ReaderApplication.isAppForeground){
            presenter.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReadUpdateEvent(AppEvents.ReadUpdateEvent event) {
    }

    /**
     * Lets the first onResume keep the scroll position and makes later ones scroll to the top; the
     * value never goes past 1.
     */
    private int resumeCount;

    @Override
    protected void onResume() {
        super.onResume();
        // 首次进入时不滚动到顶部
        if (resumeCount == 0) {
            resumeCount++;
            return;
        }
        recyclerView.scrollToPosition(0);
    }

    /**
     * Created on the activity's thread; each message makes the adapter refresh its rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.refreshItems();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateReadRecord(AppEvents.ShelfChangedEvent event) {
        // A single-item change refreshes the existing rows and scrolls to the top after one second
        // without reloading; any other change reloads page 1.
        if (event.singleItem) {
            Log.i("Readlog", "isSingleItem");

            handler.sendEmptyMessage(0);
            // Emits one value after one second, and then the list scrolls to the top on the main
            // thread.
            Observable.timer(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(Long aLong) {
                    recyclerView.scrollToPosition(0);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            Log.i("Readlog", "not isSingleItem");

            recyclerView.scrollToPosition(0);
            page=1;
            presenter.loadPage(page);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDateBookShelf(AppEvents.BookShelfUpdateEvent event) {
    }

    @OnClick(R.id.tvDeleteBook)
    public void onViewClicked() {
        // 批量删除书籍
        ArrayList<String> ids = adapter.getSelectedIds();

        if (StringUtils.isEmpty(ids)) {
            ToastUtils.showToast(this, "请选中一项您要删除的项");
            return;
        }
        // With the box checked, one call clears the whole history without sending ids; otherwise
        // the ids are sent as a JSON array, for example ids "12" and "34" become
        // [{"novelid":"12"},{"novelid":"34"}].
        if (cbAll.isChecked()) {
            // Stays disabled until onDeleteFinished, so a second tap cannot start another delete.
            mTvDelete.setClickable(false);
            presenter.deleteAllBooks();
        } else {
            JSONArray jsonArray  =new JSONArray();
            for (String id : ids) {
                JSONObject object = new JSONObject();
                try {
                    object.put("novelid", id);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            mTvDelete.setClickable(false);
            presenter.deleteBooks(jsonArray.toString(), ids);
        }
    }
}
