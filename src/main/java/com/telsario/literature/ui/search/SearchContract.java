package com.telsario.literature.ui.search;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.Search;

import java.util.List;

public interface SearchContract {

    interface View extends BaseView {
        /** The suggested keyword, shown as the hint. */
        void showHotKey(String key);

        /** Ten hot words (null for none); hasMore when "换一批" has others to show. */
        void showHotWords(List<Search> words, boolean hasMore);

        /** The saved searches, newest first (null for none). */
        void showHistory(List<Search> history);

        /** The books found, or null when none. */
        void showSearchResult(ListData<Books> result);

        void showLoadError();
    }

    interface Presenter extends BasePresenter {
        void saveHistory(String search);

        void searchBooks(String key, int start);

        /** Loads the search history. */
        void loadHistory();

        /** Shows the next ten hot words. */
        void loadHotWords();

        void clearHistory();
    }
}
