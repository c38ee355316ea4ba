/*
 * Declares the Retrofit GET endpoints that load page templates: key ids, menus, channel items,
 * related books or adverts, and related class lists. Each returns an RxJava Observable of the
 * parsed body, and all values travel as query parameters.
 */
package com.telsario.literature.model.api;

import io.reactivex.Observable;

import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.Channel;
import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.Menu;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.RecommendBooks;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.BaseTemplateList;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * getRelatedBooks and getRelatedAdverts call the same path with the same four query keys and
 * differ only in the element type the template list is parsed into, so the caller chooses the
 * method by the items it expects. Every path here begins with "/", so Retrofit resolves it from
 * the host root.
 */
public interface TemplateApi {

    /**
     * 获取模板关键Id
     *
     * @param PageFlag          标识
     * @param TemplateChannelId 模板频道ID
     * @param ChannelId         栏目ID
     */
    @GET(value = "/Template/GetIds.aspx")
    Observable<BaseDetailData<Keys>> getTemplateIds(@Query(value = "PageFlag") String PageFlag,
                                                     @Query(value = "TemplateChannelId") String TemplateChannelId,
                                                     @Query(value = "ChannelId") String ChannelId);

    /**
     * 获取菜单目录
     *
     * @param ChannelId 频道ID
     */
    @GET(value = "/Template/GetMenu.aspx")
    Observable<BaseListData<Menu>> getMenu(@Query(value = "ChannelId") String ChannelId);

    /**
     * 获取专区信息列表
     *
     * @param ChannelId 频道ID
     */
    @GET(value = "/Template/GetChannelItem.aspx")
    Observable<BaseListData<Channel>> getChannelItems(@Query(value = "ChannelId") String ChannelId);

    /**
     * 获取类别图书信息
     *
     * @param ClassType   类别类型
     * @param ClassId     类别ID
     * @param ID          ID
     * @param ChannelId   频道ID
     */
    @GET(value = "/Template/RelationClassDetail.aspx")
    Observable<BaseTemplateList<RecommendBooks>> getRelatedBooks(@Query(value = "ClassType") String ClassType,
                                                                  @Query(value = "ClassId") String ClassId,
                                                                  @Query(value = "ID") String ID,
                                                                  @Query(value = "ChannelId") String ChannelId);


    /**
     * 获取类别广告信息
     *
     * @param ClassType 类别类型
     * @param ClassId   类别ID
     * @param ID        ID
     * @param ChannelId 频道ID
     */
    @GET(value = "/Template/RelationClassDetail.aspx")
    Observable<BaseTemplateList<Adverts>> getRelatedAdverts(@Query(value = "ClassType") String ClassType,
                                                             @Query(value = "ClassId") String ClassId,
                                                             @Query(value = "ID") String ID,
                                                             @Query(value = "ChannelId") String ChannelId);


    /**
     * Pages through related classes by PageIndex and PageSize; the template channel and the
     * template are sent as TemplateChannelId and TemplateId.
     */
    @GET(value = "/Template/RelationClassList.aspx")
    Observable<BaseListData<ModelClass>> getRelatedClasses(@Query(value = "TemplateChannelId") String templateChannelId,
                                                            @Query(value = "TemplateId") String templateId,
                                                            @Query(value = "PageIndex") int pageIndex,
                                                            @Query(value = "PageSize") int pageSize);

}
