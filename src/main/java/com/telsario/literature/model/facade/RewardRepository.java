/*
 * Exposes reward operations as RxJava Observables by forwarding each call to the RewardApi
 * singleton and mapping the response. List queries go through ListResultFunc into ListData, and
 * sending a reward goes through BooleanResultFunc into a Boolean. The class keeps no state of its
 * own. Its single instance is created lazily by a holder class.
 */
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
     * The JVM initializes SingletonHolder once, on the first call here, so the instance is built
     * without explicit locking.
     */
    public static RewardRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<ListData<Reward>> getRewards(String authorId, int pageIndex, int pageSize) {
        return RewardApi.getInstance().getRewards(authorId, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<ListData<Reward>> getRewardsByTarget(String un, String novelId, int pageIndex, int pageSize) {
        return RewardApi.getInstance().getRewardsByTarget(un, novelId, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * All arguments, including count as a String and propType as an int, reach RewardApi
     * unchanged.
     */
    public Observable<Boolean> sendReward(String un, String propId, String novelId,
                                   String typeId, String count, String couponId,
                                   int propType) {
        return RewardApi.getInstance().sendReward(un, propId, novelId, typeId, count, couponId, propType)
                .map(new BooleanResultFunc());
    }

    /**
     * Takes no user, novel or paging argument, unlike UserRepository.getPropData, which pages
     * props for a given un.
     */
    public Observable<ListData<Prop>> getProps() {
        return RewardApi.getInstance().getProps()
                .map(new ListResultFunc());
    }

    private static class SingletonHolder {
        private static final RewardRepository INSTANCE = new RewardRepository();
    }
}
