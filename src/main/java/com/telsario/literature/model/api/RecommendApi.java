package com.telsario.literature.model.api;

import b.a.i_2;

import c.ad;

import com.telsario.literature.model.bean.Channel;
import com.telsario.literature.model.bean.RecommendBooks;
import com.telsario.literature.model.bean.SubjectInfo;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

import e.c.o;
import e.c.t;
import e.c.x;

/**
 * Recommendation, channel, subject, statistics and visit-record endpoints, plus fetching a file
 * from a caller-supplied address. The string in each annotation is the field name the server
 * receives. Casing differs between endpoints, for example "UN" versus "un" in logChannel, and must
 * be kept exactly as written. getChannelIds takes no arguments.
 */
public interface RecommendApi {

    // 推荐接口
    @e.c.f_2(a = "Product/Recommend/List.aspx")
    i_2<BaseListData<RecommendBooks>> getRecommendBooks(@t(a = "UN") String un,
                                                                @t(a = "ClassId") String classId,
                                                                @t(a = "Type") String type,
                                                                @t(a = "Sort") String sort,
                                                                @t(a = "PageIndex") int PageIndex,
                                                                @t(a = "PageSize") int PageSize);


    // 获取频道列表
    @o(a = "/Template/GetTemplateChannelIds.aspx")
    i_2<BaseListData<Channel>> getChannelIds();


    /**
     * 获取推荐分类
     *
     * @param ChannelId  频道ID
     * @param SpeType    专区类型
     * @param PageIndex  页码
     * @param PageSize   每页条数
     */
    @e.c.e_2
    @o(a = "/Product/displayclass/list.aspx")
    i_2<BaseListData<RecommendBooks>> getChannelBooks(@e.c.c_2(a = "ChannelId") String ChannelId,
                                                              @e.c.c_2(a = "SpeType") String SpeType,
                                                              @e.c.c_2(a = "PageIndex") int PageIndex,
                                                              @e.c.c_2(a = "PageSize") int PageSize);


    /**
     * 频道统计接口
     *
     * @param TemplateChannelId  模板频道ID
     * @param Fid                频道中的栏目ID
     * @param FunctionType       频道中的功能名称
     * @param un                 用户名
     */
    @e.c.f_2(a = "Product/channellog.aspx")
    i_2<ResultData> logChannel(@t(a = "TemplateChannelId") String TemplateChannelId,
                                       @t(a = "Fid") String Fid,
                                       @t(a = "FunctionType") String FunctionType,
                                       @t(a = "un") String un);


    /**
     * 访问记录
     *
     * @param UN 用户名
     */
    @e.c.e_2
    @o(a = "/User/Visit.aspx")
    i_2<ResultData> recordVisit(@e.c.c_2(a = "UN") String UN);

    //主页专题
    @e.c.f_2(a = "/Subject/GetSubjects.aspx")
    i_2<BaseListData<SubjectInfo>> getSubjects(@t(a = "UN") String UN, @t(a = "TagName") String tagName, @t(a = "PageIndex") int PageIndex
            , @t(a = "PageSize") int PageSize);


    //下载指定地址的文件
    @e.c.f_2
    b.a.d_2<ad> downloadUrl(@x String fileUrl);

}
