/*
 * The search screen. Typing a word or tapping a hot or saved one stores it as history through the
 * presenter and asks for page 1 of matching books. The results then take the place of the word
 * panel (svHome), and each row opens that book's detail. Paging depends on the pageIndex/pageCount
 * pair: reaching the bottom of the list asks for the next page, and showSearchResult appends any
 * page above 1 but replaces the list on page 1. The presenter is null until initData creates it,
 * and it drives the screen through the SearchContract.View callbacks.
 */
package com.telsario.literature.ui.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.base.normallist.BaseCommListAdapter;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.Search;
import com.telsario.literature.ui.bookdetail.BookDetailActivity;

import java.util.List;

/**
 * Search: the hot key as the hint, hot words ten at a time ("换一批"), the search history with a
 * clear button; a search (typed, or a tapped word) is saved and lists the books found, each
 * opening its detail; scrolled to their end, they load their next page. Back from the results
 * returns to the words.
 */
public class SearchActivity extends BaseActivity implements SearchContract.View {

    private SearchContract.Presenter presenter;
    private EditText etSearch;
    private TextView tvChange;
    private GridLayout glHotWords;
    private LinearLayout llHistory;
    private View svHome;
    private RecyclerView rvResult;
    private TextView tvState;
    private final BookAdapter adapter = new BookAdapter();
    /**
     * The term of the last search; the retry tap on tvState and every next-page request reuse it.
     */
    private String keyword;
    /** The page of the results shown last, and their page count. */
    private int pageIndex;
    private int pageCount;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected String getTitleText() {
        return "搜索";
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void initView() {
        etSearch = findViewById(R.id.etSearch);
        tvChange = findViewById(R.id.tvChange);
        glHotWords = findViewById(R.id.glHotWords);
        llHistory = findViewById(R.id.llHistory);
        svHome = findViewById(R.id.svHome);
        rvResult = findViewById(R.id.rvResult);
        tvState = findViewById(R.id.tvState);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        rvResult.setAdapter(adapter);
        // The tapped row's position picks its book, whose id opens the detail screen.
        adapter.setOnItemClickListener((view, position) -> BookDetailActivity.start(this, adapter.getItem(position).bookId));
        // The text is trimmed first, so a field holding only spaces counts as empty and search
        // falls back to the hint.
        findViewById(R.id.tvSearch).setOnClickListener(v -> search(etSearch.getText().toString().trim()));
        tvChange.setOnClickListener(v -> presenter.loadHotWords());
        findViewById(R.id.tvClear).setOnClickListener(v -> presenter.clearHistory());
        // tvState shows either the no-result message or the network error; tapping it runs the
        // last keyword again from page 1.
        tvState.setOnClickListener(v -> search(keyword));
        rvResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // onScrolled fires on every scroll step, and canScrollVertically(1) is false at
                // the bottom. With page 2 of 5 shown, the bottom sets pageCount to 2, so later
                // scrolls ask for nothing until showSearchResult stores page 3 and the count 5.
                if (pageIndex < pageCount && !recyclerView.canScrollVertically(1)) {
                    pageCount = pageIndex; // one request at a time: its page sets the count again
                    presenter.searchBooks(keyword, pageIndex + 1);
                }
            }
        });
    }

    @Override
    protected void initData() {
        presenter = new SearchPresenter(this);
        presenter.start();
    }

    /** Searches key, or the hot key when key is empty. */
    private void search(String key) {
        // The hint holds the hot key from showHotKey, so an empty field searches the hot key; with
        // no text and no hint, nothing happens.
        if (TextUtils.isEmpty(key) && etSearch.getHint() != null) {
            key = etSearch.getHint().toString();
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // keyword is set before the request so that paging and retry use this search; showLoading
        // is ended by hideLoading in showSearchResult or showLoadError.
        keyword = key;
        presenter.saveHistory(key);
        showLoading();
        presenter.searchBooks(key, 1);
    }

    private void showWords(ViewGroup container, List<Search> words) {
        // Old views are cleared first, so a new batch of hot words or history replaces the shown
        // words instead of adding to them; a null list leaves the container empty.
        container.removeAllViews();
        if (words == null) {
            return;
        }
        for (Search word : words) {
            TextView view = new TextView(this);
            view.setText(word.name);
            view.setPadding(dp(8), dp(8), dp(8), dp(8));
            // A tapped word fills the field and searches at once; each listener captures its own
            // loop's word.
            view.setOnClickListener(v -> {
                etSearch.setText(word.name);
                search(word.name);
            });
            container.addView(view);
        }
    }

    @Override
    public void showHotKey(String key) {
        etSearch.setHint(key);
    }

    @Override
    public void showHotWords(List<Search> words, boolean hasMore) {
        showWords(glHotWords, words);
        // "换一批" is hidden when the presenter has no further batch.
        tvChange.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showHistory(List<Search> history) {
        showWords(llHistory, history);
    }

    @Override
    public void showSearchResult(ListData<Books> result) {
        hideLoading();
        // The word panel is hidden so the list or the state message fills the screen.
        svHome.setVisibility(View.GONE);
        if (result == null) {
            rvResult.setVisibility(View.GONE);
            showState("没有找到相关书籍");
        } else {
            tvState.setVisibility(View.GONE);
            rvResult.setVisibility(View.VISIBLE);
            // Page 1 means a new search and replaces the rows; a later page of the same keyword,
            // e.g. page 3, is added after pages 1 and 2.
            if (result.pageIndex > 1) {
                adapter.addData(result.list);
            } else {
                adapter.setData(result.list);
            }
            // Storing both values reopens paging after the scroll listener lowered pageCount.
            pageIndex = result.pageIndex;
            pageCount = result.pageCount;
        }
    }

    @Override
    public void showLoadError() {
        hideLoading();
        svHome.setVisibility(View.GONE);
        rvResult.setVisibility(View.GONE);
        showState("网络错误，点击重试");
    }

    private void showState(String text) {
        tvState.setText(text);
        tvState.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A visible word panel means the screen shows no results, so back leaves; otherwise back
        // only returns to the words.
        if (svHome.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            return;
        }
        rvResult.setVisibility(View.GONE);
        tvState.setVisibility(View.GONE);
        svHome.setVisibility(View.VISIBLE);
        // History is reloaded so the panel shows the searches saved while the results were up.
        presenter.loadHistory();
    }

    /**
     * Rows use item_search_book and pass the inherited listener to each holder, which is how taps
     * reach the listener set in initView.
     */
    private static class BookAdapter extends BaseCommListAdapter<Books> {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BaseRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_book, parent, false), listener);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
            // The cast needs item_search_book's root to be a TextView; it shows the name and
            // author with two spaces between them.
            Books book = getItem(position);
            ((TextView) holder.itemView).setText(book.bookName + "  " + book.authorName);
        }
    }
}
