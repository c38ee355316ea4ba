/*
 * Forwards recommendation, channel and subject queries to RecommendApi. List replies are unwrapped
 * through ListResultFunc, and the logging calls, logChannel and recordVisit, are reduced to a
 * Boolean through BooleanResultFunc. The class holds no state, so the shared instance from
 * getInstance only routes calls.
 */
package com.telsario.literature.model.facade;

import io.reactivex.Observable;

import com.telsario.literature.api.BooleanResultFunc;
import com.telsario.literature.api.ListResultFunc;
import com.telsario.literature.model.bean.Channel;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.RecommendBooks;
import com.telsario.literature.model.bean.SubjectInfo;
import com.telsario.literature.model.data.repository.RecommendApi;

/**
 * No constructor is declared, so the default public one exists alongside the shared instance.
 */
public class RecommendRepository {

    private static class SingletonHolder {
        private static final RecommendRepository INSTANCE = new RecommendRepository();
    }

    public static RecommendRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<ListData<RecommendBooks>> getRecommendBooks(String un, int pageIndex, int pageSize) {
        return RecommendApi.getInstance().getRecommendBooks(un, pageIndex, pageSize).map(new ListResultFunc());
    }

    public Observable<Boolean> logChannel(String templateChannelId, String fid, String functionType) {
        return RecommendApi.getInstance().logChannel(templateChannelId, fid, functionType).map(new BooleanResultFunc());
    }

    /**
     * Adds classId, type and sort filters to the same paging used by getRecommendBooks.
     */
    public Observable<ListData<RecommendBooks>> getRecommendBooksByCategory(String un, String classId, String type, String sort, int pageIndex, int pageSize) {
        return RecommendApi.getInstance().getRecommendBooksByCategory(un, classId, type, sort, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<ListData<Channel>> getChannels() {
        return RecommendApi.getInstance().getChannels().map(new ListResultFunc());
    }

    public Observable<ListData<SubjectInfo>> getSubjects(String tagName, int pageIndex, int pageSize) {
        return RecommendApi.getInstance().getSubjects(tagName, pageIndex, pageSize).map(new ListResultFunc());
    }

    /**
     * Takes no arguments; the result is reduced to a Boolean by BooleanResultFunc.
     */
    public Observable<Boolean> recordVisit() {
        return RecommendApi.getInstance().recordVisit().map(new BooleanResultFunc());
    }
}
