package com.telsario.literature.model.api;

import b.a.i_2;

import com.telsario.literature.model.bean.Prop;
import com.telsario.literature.model.bean.Reward;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

import e.c.t;

/**
 * Prop, gifting and reward-ranking endpoints. In presentProps the Java names differ from the keys
 * sent: PropId goes as "PropsId", TypeId as "Tag", Count as "PropsCount" and CouponId as
 * "PropsTicketId". Count is a String while PropType is an int.
 */
public interface RewardApi {

    /**
     * 获取道具列表
     *
     */
    @e.c.f_2(a = "Product/Props/List.aspx")
    i_2<BaseListData<Prop>> getProps();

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
    @e.c.f_2(a = "User/Order/Present.aspx")
    i_2<ResultData> presentProps(@t(a = "UN") String UN,
                                         @t(a = "PropsId") String PropId,
                                         @t(a = "NovelId") String NovelId,
                                         @t(a = "Tag") String TypeId,
                                         @t(a = "PropsCount") String Count,
                                         @t(a = "PropsTicketId") String CouponId,
                                         @t(a = "PropType") int PropType);

    /**
     * 获取某本小说的打赏列表
     *
     * @param UN
     * @param NovelId
     * @param PageIndex
     * @param PageSize
     */
    @e.c.f_2(a = "Rank/Novel/List.aspx")
    i_2<BaseListData<Reward>> getNovelRewards(@t(a = "UN") String UN,
                                                      @t(a = "NovelId") String NovelId,
                                                      @t(a = "PageIndex") int PageIndex,
                                                      @t(a = "PageSize") int PageSize);

    /**
     * 获取某作者全站的打赏列表
     *
     * @param AuthorId
     * @param PageIndex
     * @param PageSize
     */
    @e.c.f_2(a = "Rank/Author/List.aspx")
    i_2<BaseListData<Reward>> getAuthorRewards(@t(a = "AuthorId") String AuthorId,
                                                       @t(a = "PageIndex") int PageIndex,
                                                       @t(a = "PageSize") int PageSize);


}
