/*
 * Declares the Retrofit endpoints for listing props, presenting them and reading reward rankings
 * by novel or by author. Every call is a GET with query parameters, and each returns an RxJava
 * Observable of the parsed body.
 */
package com.telsario.literature.model.api;

import io.reactivex.Observable;

import com.telsario.literature.model.bean.Prop;
import com.telsario.literature.model.bean.Reward;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * presentProps sends its parameters under keys that differ from their Java names: PropId as
 * PropsId, TypeId as Tag, Count as PropsCount and CouponId as PropsTicketId. Count is passed as a
 * String, while PropType goes as an int. The two ranking calls page with PageIndex and PageSize.
 */
public interface RewardApi {

    /**
     * 获取道具列表
     *
     */
    @GET(value = "Product/Props/List.aspx")
    Observable<BaseListData<Prop>> getProps();

    /**
     * 赠送道具
     *
     * @param UN       用户名
     * @param PropId   道具Id
     * @param NovelId  小说Id
     * @param TypeId   类别Id
     * @param Count    道具数量
     * @param CouponId 月票Id
     * @param PropType 道具类型
     */
    @GET(value = "User/Order/Present.aspx")
    Observable<ResultData> presentProps(@Query(value = "UN") String UN,
                                         @Query(value = "PropsId") String PropId,
                                         @Query(value = "NovelId") String NovelId,
                                         @Query(value = "Tag") String TypeId,
                                         @Query(value = "PropsCount") String Count,
                                         @Query(value = "PropsTicketId") String CouponId,
                                         @Query(value = "PropType") int PropType);

    /**
     * 获取某本小说的打赏列表
     *
     * @param UN
     * @param NovelId
     * @param PageIndex
     * @param PageSize
     */
    @GET(value = "Rank/Novel/List.aspx")
    Observable<BaseListData<Reward>> getNovelRewards(@Query(value = "UN") String UN,
                                                      @Query(value = "NovelId") String NovelId,
                                                      @Query(value = "PageIndex") int PageIndex,
                                                      @Query(value = "PageSize") int PageSize);

    /**
     * 获取某作者全站的打赏列表
     *
     * @param AuthorId
     * @param PageIndex
     * @param PageSize
     */
    @GET(value = "Rank/Author/List.aspx")
    Observable<BaseListData<Reward>> getAuthorRewards(@Query(value = "AuthorId") String AuthorId,
                                                       @Query(value = "PageIndex") int PageIndex,
                                                       @Query(value = "PageSize") int PageSize);


}
