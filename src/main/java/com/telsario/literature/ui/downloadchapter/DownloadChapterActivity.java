/*
 * Shows a book's chapter groups as check boxes, opens a group into one check box per chapter on
 * request, and turns the checked state into a download request handed to ReaderApplication. The
 * presenter delivers groups, chapters and fee data through the DownloadView callbacks. The
 * activity keeps three structures indexed by group position, and download() reads them back
 * against the presenter's own group list. Finish and error events arrive through EventBus on the
 * main thread, and a finished download of this book asks the presenter to start again.
 */
package com.telsario.literature.ui.downloadchapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.ChapterChildModel;
import com.telsario.literature.model.bean.ChapterDownloadModel;
import com.telsario.literature.model.bean.ChapterGroupModel;
import com.telsario.literature.model.bean.DownloadChaptersData;
import com.telsario.literature.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载章节: the book's chapters in groups of 20 with their downloaded state, a group opened to its
 * chapters, selection, the price and balance panel, and the download button that queues the
 * selected chapters; the download services' outcome is shown here.
 */
public class DownloadChapterActivity extends BaseActivity implements DownloadChapterContract.DownloadView {

    private DownloadChapterPresenter mPresenter;
    private String mBookId;
    private TextView mTvDownloadInfo;
    private CheckBox mCbSelectAll;
    private LinearLayout mLlGroups;
    /** Per group: its check box, its chapters' container and the chapters shown there. */
    private final List<CheckBox> mGroupBoxes = new ArrayList<>();
    private final List<LinearLayout> mChildViews = new ArrayList<>();
    /**
     * Keyed by group position and filled only by showChildChapters, so a group never opened has no
     * entry. download() skips such a group unless its group box is checked.
     */
    private final SparseArray<List<ChapterChildModel>> mChildren = new SparseArray<>();

    /**
     * bookId travels as the intent extra that initData reads back.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, DownloadChapterActivity.class);
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_chapter;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.download_title);
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void initView() {
        mTvDownloadInfo = findViewById(R.id.tvDownloadInfo);
        mCbSelectAll = findViewById(R.id.cbSelectAll);
        mLlGroups = findViewById(R.id.llGroups);
        // Select-all reaches only groups not yet downloaded, whose boxes are enabled. Checking a
        // group box fires that box's own listener, which passes the state on to the group's
        // enabled chapter boxes.
        mCbSelectAll.setOnClickListener(v -> {
            for (CheckBox box : mGroupBoxes) {
                if (box.isEnabled()) {
                    box.setChecked(mCbSelectAll.isChecked());
                }
            }
        });
        findViewById(R.id.btDownload).setOnClickListener(v -> download());
    }

    @Override
    protected void initData() {
        mBookId = getIntent().getStringExtra("bookId");
        mPresenter = new DownloadChapterPresenter(this, mBookId, 20);
        // Pairs with the unregister in onDestroy; without it none of the four @Subscribe methods
        // fire.
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadData() {
        // The loading view stays up until showGroups, onGroupsLoaded or onGroupsLoadFailed hides
        // it. loadDownloadData fills the fee panel on its own.
        showLoading();
        mPresenter.start();
        mPresenter.loadDownloadData();
    }

    @Override
    public void showGroups(List<ChapterGroupModel> groups) {
        // Rebuilds from scratch: all three position-indexed structures are cleared along with the
        // views, so groups that were open and earlier chapter selections are dropped.
        hideLoading();
        mLlGroups.removeAllViews();
        mGroupBoxes.clear();
        mChildViews.clear();
        mChildren.clear();
        mCbSelectAll.setChecked(false);
        for (int i = 0; i < groups.size(); i++) {
            final ChapterGroupModel group = groups.get(i);
            final int position = i;
            LinearLayout row = new LinearLayout(this);
            CheckBox box = new CheckBox(this);
            box.setText(group.name);
            // A downloaded group starts checked and disabled. The state is set before the listener
            // is attached, so nothing fires here; that matters because mChildViews has no entry
            // for this position yet.
            box.setChecked(group.isDownload);
            box.setEnabled(!group.isDownload);
            box.setOnCheckedChangeListener((view, checked) -> {
                // Looked up by position when the change happens. Disabled chapter boxes, which are
                // the downloaded ones, keep their state.
                LinearLayout children = mChildViews.get(position);
                for (int j = 0; j < children.getChildCount(); j++) {
                    if (children.getChildAt(j).isEnabled()) {
                        ((CheckBox) children.getChildAt(j)).setChecked(checked);
                    }
                }
            });
            row.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView state = new TextView(this);
            state.setText(group.isDownload ? R.string.download_done : R.string.download_open);
            // The container's current visibility is passed so the presenter can tell an open group
            // from a closed one. showChildChapters then shows or hides the container by the flag
            // it receives.
            state.setOnClickListener(v -> mPresenter.loadChildChapters(group.minChapterCode, group.maxChapterCode, position,
                    mChildViews.get(position).getVisibility() == View.VISIBLE));
            row.addView(state);
            mLlGroups.addView(row);
            // The chapter container follows its row in mLlGroups, indented and hidden until
            // opened.
            LinearLayout children = new LinearLayout(this);
            children.setOrientation(LinearLayout.VERTICAL);
            children.setPadding(dp(24), 0, 0, 0);
            children.setVisibility(View.GONE);
            mLlGroups.addView(children);
            mGroupBoxes.add(box);
            mChildViews.add(children);
        }
    }

    @Override
    public void showChildChapters(List<ChapterChildModel> groupChapter, int position, boolean isDismissExpandableListView) {
        // Every call rebuilds the chapter boxes, even when hiding, and resets each chapter's
        // selection to checked if it is downloaded or its group box is checked now. Example: group
        // box checked, chapter 25 not downloaded gives a box that is checked, enabled and
        // selected; unchecking it sets selected false while the group box stays checked.
        LinearLayout children = mChildViews.get(position);
        children.removeAllViews();
        children.setVisibility(isDismissExpandableListView ? View.GONE : View.VISIBLE);
        mChildren.put(position, groupChapter);
        for (final ChapterChildModel child : groupChapter) {
            CheckBox box = new CheckBox(this);
            box.setText(getString(R.string.download_chapter, child.chapterCode) + (child.isDownload() ? getString(R.string.download_done) : ""));
            box.setChecked(child.isDownload() || mGroupBoxes.get(position).isChecked());
            box.setEnabled(!child.isDownload());
            child.setSelected(box.isChecked());
            box.setOnCheckedChangeListener((view, checked) -> child.setSelected(checked));
            children.addView(box);
        }
    }

    @Override
    public void onChildChaptersError(int position) {
        ToastUtils.showToast(this, getString(R.string.download_chapters_error));
    }

    @Override
    public void onGroupsLoaded() {
        hideLoading();
    }

    @Override
    public void onGroupsLoadFailed() {
        hideLoading();
        ToastUtils.showToast(this, getString(R.string.download_chapters_error));
    }

    @Override
    public void showDownloadData(ChapterDownloadModel bean) {
        // The argument order must match the download_info format: chapter count, readable count,
        // locked fee, user fee, ticket fee.
        mTvDownloadInfo.setText(getString(R.string.download_info, bean.chapterCount, bean.readableCount, bean.lockedFee, bean.userFee, bean.ticketFee));
    }

    @Override
    public void onDownloadDataError() {
        mTvDownloadInfo.setText(R.string.download_info_error);
    }

    /** Queues the checked groups whole, and the checked chapters of the other opened groups. */
    private void download() {
        // Groups are read at the same positions as mGroupBoxes, so this relies on the presenter's
        // list still matching what showGroups last drew.
        List<ChapterGroupModel> groups = mPresenter.getGroups();
        List<DownloadChaptersData> chapters = new ArrayList<>();
        for (int i = 0; i < mGroupBoxes.size(); i++) {
            ChapterGroupModel group = groups.get(i);
            if (group.isDownload) {
                continue;
            }
            // A checked group overrides its chapter boxes and becomes one range entry from min to
            // max, with chapterCode set to min. Example: group 21–40 checked with chapter 25
            // unchecked gives one entry 21/21/40.
            if (mGroupBoxes.get(i).isChecked()) {
                DownloadChaptersData range = new DownloadChaptersData();
                range.chapterCode = group.minChapterCode;
                range.minChapterCode = group.minChapterCode;
                range.maxChapterCode = group.maxChapterCode;
                chapters.add(range);
            } else if (mChildren.get(i) != null) {
                for (ChapterChildModel child : mChildren.get(i)) {
                    if (child.selected && !child.isDownload()) {
                        chapters.add(child.downloadChaptersData);
                    }
                }
            }
        }
        // Nothing is sent when no entry was built.
        if (chapters.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.download_none_selected));
            return;
        }
        // Only queues the work; completion and errors come back through the events below.
        ReaderApplication.instance.downloadChapters(mBookId, chapters);
        ToastUtils.showToast(this, getString(R.string.download_queued));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadState(AppEvents.DownloadStateEvent event) {
        // The message depends on whether the event marks a bought download.
        showDownloaded(event.bookId, event.isBuy ? R.string.download_bought_finished : R.string.download_finished);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDownloaded(AppEvents.BookDownloadedEvent event) {
        showDownloaded(event.novelId, R.string.download_finished);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadBookError(AppEvents.DownloadBookEvent event) {
        ToastUtils.showToast(this, getString(R.string.download_failed, event.errorMsg));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadError(AppEvents.DownloadErrorEvent event) {
        ToastUtils.showToast(this, getString(R.string.download_failed, event.msg));
    }

    /** A finished book: said so, and this book's groups shown again with their new state. */
    private void showDownloaded(String bookId, int message) {
        ToastUtils.showToast(this, getString(message));
        if (bookId.equals(mBookId)) {
            mPresenter.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event reaches the activity once it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
