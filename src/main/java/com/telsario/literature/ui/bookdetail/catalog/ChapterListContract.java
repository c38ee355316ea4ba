/*
 * Pairs the chapter-list presenter with its view; the view expects the last chapter code and the
 * names before showChapters, which may be called more than once per load.
 */
package com.telsario.literature.ui.bookdetail.catalog;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.Chapter;

import java.util.List;

/**
 * 小说章节列表
 */

public interface ChapterListContract {
    interface ChapterListPresenter extends BasePresenter {
        void loadChapters();
    }

    interface ChapterListView extends BaseView {
        void showLastChapterCode(String chapterCode);

        void showChapters(List<Chapter> chapters);

        void showChapterNames(List<String> names);
    }
}
