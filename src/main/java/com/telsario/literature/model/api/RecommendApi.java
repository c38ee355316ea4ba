/*
 * Declares the Retrofit endpoints for recommendations, channel lists and books, channel logging,
 * visit records and home subjects, each returning an RxJava Observable of the parsed body.
 * downloadUrl instead returns a Flowable of the raw ResponseBody and takes a complete URL at call
 * time through @Url, so it does not use a fixed path.
 */
package com.telsario.literature.model.api;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import okhttp3.ResponseBody;

import com.telsario.literature.model.bean.Channel;
import com.telsario.literature.model.bean.RecommendBooks;
import com.telsario.literature.model.bean.SubjectInfo;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RecommendApi {

    // 推荐接口
    @GET(value = "Product/Recommend/List.aspx")
    Observable<BaseListData<RecommendBooks>> getRecommendBooks(@Query(value = "UN") String un,
                                                                @Query(value = "ClassId") String classId,
                                                                @Query(value = "Type") String type,
                                                                @Query(value = "Sort") String sort,
                                                                @Query(value = "PageIndex") int PageIndex,
                                                                @Query(value = "PageSize") int PageSize);


    // 获取频道列表
    @POST(value = "/Template/GetTemplateChannelIds.aspx")
    Observable<BaseListData<Channel>> getChannelIds();


    /**
     * 获取推荐分类
     *
     * @param ChannelId  频道ID
     * @param SpeType    专区类型
     * @param PageIndex  页码
     * @param PageSize   每页条数
     */
    @FormUrlEncoded
    @POST(value = "/Product/displayclass/list.aspx")
    Observable<BaseListData<RecommendBooks>> getChannelBooks(@Field(value = "ChannelId") String ChannelId,
                                                              @Field(value = "SpeType") String SpeType,
                                                              @Field(value = "PageIndex") int PageIndex,
                                                              @Field(value = "PageSize") int PageSize);


    /**
     * 频道统计接口
     *
     * @param TemplateChannelId  模板频道ID
     * @param Fid                频道中的栏目ID
     * @param FunctionType       频道中的功能名称
     * @param un                 用户名
     */
    @GET(value = "Product/channellog.aspx")
    Observable<ResultData> logChannel(@Query(value = "TemplateChannelId") String TemplateChannelId,
                                       @Query(value = "Fid") String Fid,
                                       @Query(value = "FunctionType") String FunctionType,
                                       @Query(value = "un") String un);


    /**
     * 访问记录
     *
     * @param UN 用户名
     */
    @FormUrlEncoded
    @POST(value = "/User/Visit.aspx")
    Observable<ResultData> recordVisit(@Field(value = "UN") String UN);

    //主页专题
    @GET(value = "/Subject/GetSubjects.aspx")
    Observable<BaseListData<SubjectInfo>> getSubjects(@Query(value = "UN") String UN, @Query(value = "TagName") String tagName, @Query(value = "PageIndex") int PageIndex
            , @Query(value = "PageSize") int PageSize);


    //下载指定地址的文件
    @GET
    Flowable<ResponseBody> downloadUrl(@Url String fileUrl);

}
