/*
 * Connects the reading-history screen with its presenter, which loads, bookmarks and deletes
 * records and reports back through the three view callbacks.
 */
package com.telsario.literature.ui.mine.readed;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Books;

import java.util.List;

public class ReadedContract {

    interface View extends BaseView {

        /**
         * records is null when reading the local store failed.
         */
        void showRecords(List<BookReadRecord> records);

        /**
         * pos is the adapter position that was passed to addToShelf.
         */
        void onBookMarkChanged(int pos);

        /**
         * false when the server call in deleteBooks or deleteAllBooks fails. true after the local removal
         * completes.
         */
        void onDeleteFinished(boolean success);
    }

    interface Presenter extends BasePresenter {
        void loadPage(int page);

        void addToShelf(int pos, Books book);

        /**
         * jsonData is the server request body, and bookIdList holds the same ids for the local
         * removal.
         */
        void deleteBooks(String jsonData, List<String> bookIdList);

        void loadLocalRecords();

        void deleteAllBooks();
    }
}
