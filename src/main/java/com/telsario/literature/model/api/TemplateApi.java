package com.telsario.literature.model.api;

import b.a.i_2;

import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.Channel;
import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.Menu;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.RecommendBooks;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.BaseTemplateList;

import e.c.t;

/**
 * Template endpoints. getRelatedBooks and getRelatedAdverts call the same path with the same four
 * keys. They differ only in the element type the response list is read as, so the caller picks
 * which one applies to a given ID.
 */
public interface TemplateApi {

    /**
     * 获取模板关键Id
     *
     * @param PageFlag          标识
     * @param TemplateChannelId 模板频道ID
     * @param ChannelId         栏目ID
     */
    @e.c.f_2(a = "/Template/GetIds.aspx")
    i_2<BaseDetailData<Keys>> getTemplateIds(@t(a = "PageFlag") String PageFlag,
                                                     @t(a = "TemplateChannelId") String TemplateChannelId,
                                                     @t(a = "ChannelId") String ChannelId);

    /**
     * 获取菜单目录
     *
     * @param ChannelId 频道ID
     */
    @e.c.f_2(a = "/Template/GetMenu.aspx")
    i_2<BaseListData<Menu>> getMenu(@t(a = "ChannelId") String ChannelId);

    /**
     * 获取专区信息列表
     *
     * @param ChannelId 频道ID
     */
    @e.c.f_2(a = "/Template/GetChannelItem.aspx")
    i_2<BaseListData<Channel>> getChannelItems(@t(a = "ChannelId") String ChannelId);

    /**
     * 获取类别图书信息
     *
     * @param ClassType   类别类型
     * @param ClassId     类别ID
     * @param ID          ID
     * @param ChannelId   频道ID
     */
    @e.c.f_2(a = "/Template/RelationClassDetail.aspx")
    i_2<BaseTemplateList<RecommendBooks>> getRelatedBooks(@t(a = "ClassType") String ClassType,
                                                                  @t(a = "ClassId") String ClassId,
                                                                  @t(a = "ID") String ID,
                                                                  @t(a = "ChannelId") String ChannelId);


    /**
     * 获取类别广告信息
     *
     * @param ClassType 类别类型
     * @param ClassId   类别ID
     * @param ID        ID
     * @param ChannelId 频道ID
     */
    @e.c.f_2(a = "/Template/RelationClassDetail.aspx")
    i_2<BaseTemplateList<Adverts>> getRelatedAdverts(@t(a = "ClassType") String ClassType,
                                                             @t(a = "ClassId") String ClassId,
                                                             @t(a = "ID") String ID,
                                                             @t(a = "ChannelId") String ChannelId);


    /**
     * The Java names do not match the keys sent. ClassType goes as "TemplateChannelId" and ID as
     * "TemplateId". Pass the template channel id and template id here, whatever the parameter
     * names say.
     */
    @e.c.f_2(a = "/Template/RelationClassList.aspx")
    i_2<BaseListData<ModelClass>> getRelatedClasses(@t(a = "TemplateChannelId") String ClassType,
                                                            @t(a = "TemplateId") String ID,
                                                            @t(a = "PageIndex") int pageIndex,
                                                            @t(a = "PageSize") int pageSize);

}
