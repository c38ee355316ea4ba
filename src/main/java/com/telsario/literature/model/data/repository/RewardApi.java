/*
 * Hands each call unchanged to the service built from com.telsario.literature.model.api.RewardApi
 * and returns its Observable as is. The service is created once, with the single RewardApi
 * instance, the first time getInstance is called.
 */
package com.telsario.literature.model.data.repository;

import io.reactivex.Observable;

import com.telsario.literature.api.ApiClient;
import com.telsario.literature.model.bean.Prop;
import com.telsario.literature.model.bean.Reward;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

/**
 * Pass-through over the prop, gift and reward-ranking endpoints.
 */
public class RewardApi {

    /**
     * Fully qualified because the service shares this class's simple name.
     */
    private com.telsario.literature.model.api.RewardApi api;

    private RewardApi() {
        api = ApiClient.getInstance().create(com.telsario.literature.model.api.RewardApi.class);
    }

    public static RewardApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initialises this holder, and so builds the instance, only when getInstance first
     * reads it, and does so once even across threads.
     */
    private static class SingletonHolder {
        private static final RewardApi instance = new RewardApi();
    }

    /**
     * Rewards an author has received across the site.
     */
    public Observable<BaseListData<Reward>> getRewards(String authorId, int pageIndex, int pageSize) {
        return api.getAuthorRewards(authorId, pageIndex, pageSize);
    }

    /**
     * Rewards one novel has received.
     */
    public Observable<BaseListData<Reward>> getRewardsByTarget(String un, String novelId, int pageIndex, int pageSize) {
        return api.getNovelRewards(un, novelId, pageIndex, pageSize);
    }

    /**
     * Gives props to a novel; this spends the user's balance.
     */
    public Observable<ResultData> sendReward(String un, String propId, String novelId, String typeId, String count, String couponId, int propType) {
        // Arguments pass through in the same order; count and couponId stay strings as given.
        return api.presentProps(un, propId, novelId, typeId, count, couponId, propType);
    }

    public Observable<BaseListData<Prop>> getProps() {
        return api.getProps();
    }
}
