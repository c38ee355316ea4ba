/*
 * Wraps one shared instance of the recommend interface built by ApiClient and returns its
 * Observables unchanged. Two methods reach the same getRecommendBooks call. logChannel,
 * getSubjects and recordVisit read the user name from UserManager when the method runs, not when
 * the result is subscribed, so the Observable carries the name current at call time.
 */
package com.telsario.literature.model.data.repository;

import io.reactivex.Observable;

import com.telsario.literature.api.ApiClient;
import com.telsario.literature.model.bean.Channel;
import com.telsario.literature.model.bean.RecommendBooks;
import com.telsario.literature.model.bean.SubjectInfo;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;
import com.telsario.literature.utils.manager.UserManager;

/**
 * Pass-through over the recommend, channel, subject and visit endpoints. Where the caller gives
 * no user name, the current one is sent.
 */
public class RecommendApi {

    private com.telsario.literature.model.api.RecommendApi api;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private RecommendApi() {
        api = ApiClient.getInstance().create(com.telsario.literature.model.api.RecommendApi.class);
    }

    public static RecommendApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final RecommendApi instance = new RecommendApi();
    }

    /**
     * Recommendations for the user, with no class, type or sort.
     */
    public Observable<BaseListData<RecommendBooks>> getRecommendBooks(String un, int pageIndex, int pageSize) {
        // Same call as getRecommendBooksByCategory; passing empty strings for classId, type and
        // sort there sends identical arguments.
        return api.getRecommendBooks(un, "", "", "", pageIndex, pageSize);
    }

    public Observable<BaseListData<RecommendBooks>> getRecommendBooksByCategory(String un, String classId, String type, String sort, int pageIndex, int pageSize) {
        return api.getRecommendBooks(un, classId, type, sort, pageIndex, pageSize);
    }

    /**
     * The user name is appended as the fourth argument, after the three caller-supplied ids.
     */
    public Observable<ResultData> logChannel(String templateChannelId, String fid, String functionType) {
        return api.logChannel(templateChannelId, fid, functionType, UserManager.getInstance().getUserName());
    }

    /**
     * Sends no user name at all, unlike every other method here.
     */
    public Observable<BaseListData<Channel>> getChannels() {
        return api.getChannelIds();
    }

    /**
     * The user name goes first, before tagName and the two paging ints.
     */
    public Observable<BaseListData<SubjectInfo>> getSubjects(String tagName, int pageIndex, int pageSize) {
        return api.getSubjects(UserManager.getInstance().getUserName(), tagName, pageIndex, pageSize);
    }

    public Observable<ResultData> recordVisit() {
        return api.recordVisit(UserManager.getInstance().getUserName());
    }
}
