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
 * Thin wrapper over RecommendApi. List calls are mapped through ListResultFunc and action calls
 * through BooleanResultFunc.
 */
public class RecommendRepository {

    /**
     * INSTANCE is built once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final RecommendRepository INSTANCE = new RecommendRepository();
    }

    public static RecommendRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<ListData<RecommendBooks>> getRecommendBooks(String str, int i, int i2) {
        return RecommendApi.getInstance().getRecommendBooks(str, i, i2).map(new ListResultFunc());
    }

    public Observable<Boolean> likeRecommend(String str, String str2, String str3) {
        return RecommendApi.getInstance().likeRecommend(str, str2, str3).map(new BooleanResultFunc());
    }

    public Observable<ListData<RecommendBooks>> getRecommendBooksByCategory(String str, String str2, String str3, String str4, int i, int i2) {
        return RecommendApi.getInstance().getRecommendBooksByCategory(str, str2, str3, str4, i, i2)
                .map(new ListResultFunc());
    }

    public Observable<ListData<Channel>> getChannels() {
        return RecommendApi.getInstance().getChannels().map(new ListResultFunc());
    }

    public Observable<ListData<SubjectInfo>> getSubjects(String str, int i, int i2) {
        return RecommendApi.getInstance().getSubjects(str, i, i2).map(new ListResultFunc());
    }

    /**
     * Takes no user or item argument; the Boolean comes from BooleanResultFunc.
     */
    public Observable<Boolean> markRecommendsRead() {
        return RecommendApi.getInstance().markRecommendsRead().map(new BooleanResultFunc());
    }
}
