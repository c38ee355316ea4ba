package com.telsario.literature.model.facade;

import io.reactivex.Observable;

import com.telsario.literature.api.BooleanResultFunc;
import com.telsario.literature.api.ListResultFunc;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.Prop;
import com.telsario.literature.model.bean.Reward;
import com.telsario.literature.model.data.repository.RewardApi;

/**
 * Facade for reward data over RewardApi.
 */
public class RewardRepository {

    /**
     * Returns the one shared instance, created lazily when SingletonHolder is first touched.
     */
    public static RewardRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Every call here adds a single ListResultFunc or BooleanResultFunc step to the API result;
     * this class adds no checks of its own.
     */
    public Observable<ListData<Reward>> getRewards(String userId, int page, int pageSize) {
        return RewardApi.getInstance().getRewards(userId, page, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<ListData<Reward>> getRewardsByTarget(String userId, String targetUserId, int page, int pageSize) {
        return RewardApi.getInstance().getRewardsByTarget(userId, targetUserId, page, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * All arguments, including amount as a String and quantity as an int, reach RewardApi
     * unchanged.
     */
    public Observable<Boolean> sendReward(String token, String userId, String targetUserId,
                                   String propId, String amount, String message,
                                   int quantity) {
        return RewardApi.getInstance().sendReward(token, userId, targetUserId, propId, amount, message, quantity)
                .map(new BooleanResultFunc());
    }

    public Observable<ListData<Prop>> getProps() {
        return RewardApi.getInstance().getProps()
                .map(new ListResultFunc());
    }

    /**
     * Class initialization makes this instance exactly once, on first getInstance call.
     */
    private static class SingletonHolder {
        private static final RewardRepository INSTANCE = new RewardRepository();
    }
}
