/*
 * Declares the view and presenter interfaces of the chapter-download screen: the presenter loads
 * chapter groups, the child chapters of one group or of many groups, and download data, and each
 * result or failure comes back through a matching view method.
 */
package com.telsario.literature.ui.downloadchapter;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.ChapterChildModel;
import com.telsario.literature.model.bean.ChapterDownloadModel;
import com.telsario.literature.model.bean.ChapterGroupModel;

import java.util.List;

public class DownloadChapterContract {
    interface DownloadView extends BaseView {

        /**
         * 展示章节分组
         * @param groups
         */
        void showGroups(List<ChapterGroupModel> groups);
        /**
         * 加载具体的分组信息失败
         * */
        void onChildChaptersError(int position);
 /**
         * 展示具体的分组信息
         * */
        void showChildChapters(List<ChapterChildModel> groupChapter, int position, boolean isDismissExpandableListView);

        /**
         * 所有分组的章节加载完成
         */
        void onGroupsLoaded();

        /**
         * 分组章节加载失败
         */
        void onGroupsLoadFailed();

        /**
         * 下载信息加载失败
         */
        void onDownloadDataError();

        /**
         * 展示下载数据
         * @param bean
         */
        void showDownloadData(ChapterDownloadModel bean);

    }

    interface DownloadPresenter extends BasePresenter {

        /**
         * The presenter carries position and isDismissExpandableListView through unchanged and
         * hands them back to showChildChapters or onChildChaptersError, so the view can tell which
         * list entry a result belongs to. startCode and endCode bound the chapter range requested.
         */
        void loadChildChapters(String startCode, String endCode, int position, boolean isDismissExpandableListView);

        /**
         * 加载所给分组的章节信息
         */
        void loadAllGroupChapters(List<ChapterGroupModel> groups);

        /**
         * 加载下载信息
         */
        void loadDownloadData();

        /**
         * 获取数据分组
         */
        List<ChapterGroupModel> getGroups();
    }
}
