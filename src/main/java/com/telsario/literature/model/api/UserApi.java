/*
 * Declares the user account, payment, follow, reminder, reading-record, sign-in and invite
 * endpoints as a Retrofit service interface. Each method maps to one HTTP request and returns an
 * RxJava Observable that emits the response converted into its declared type. Arguments become
 * query parameters, or form fields for the two POST calls. Five methods take a full URL from the
 * caller instead of a fixed path. The interface holds no state, and each subscription sends its
 * own request.
 */
package com.telsario.literature.model.api;

import io.reactivex.Observable;

import com.telsario.literature.model.bean.AddMoneyInfo;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Consume;
import com.telsario.literature.model.bean.CostInfo;
import com.telsario.literature.model.bean.EarningsInfo;
import com.telsario.literature.model.bean.Fans;
import com.telsario.literature.model.bean.InviteCodeMsg;
import com.telsario.literature.model.bean.InviteData;
import com.telsario.literature.model.bean.MoneyData;
import com.telsario.literature.model.bean.PayTypeInfo;
import com.telsario.literature.model.bean.Prop;
import com.telsario.literature.model.bean.RemindInfo;
import com.telsario.literature.model.bean.SignRule;
import com.telsario.literature.model.bean.SignedGift;
import com.telsario.literature.model.bean.ThirdAccessToken;
import com.telsario.literature.model.bean.ThirdUser;
import com.telsario.literature.model.bean.UserThird;
import com.telsario.literature.model.bean.VoucherBean;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.OrderInfoData;
import com.telsario.literature.model.bean.gsonData.PayDetailData;
import com.telsario.literature.model.bean.gsonData.ResultData;
import com.telsario.literature.model.bean.gsonData.UserDetailData;
import com.telsario.literature.model.bean.gsonData.UserUpdata;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 用户相关 接口
 *
 */

public interface UserApi {

    /**
     * Paths that begin with "/" resolve from the host root and drop any path the base URL has.
     * Paths without it are appended to the base URL's path, and both styles are mixed here.
     */
    @GET("/User/ValidateCode.aspx")
    Observable<ResultData> getValidateCode(@Query("Type") String type, @Query("Phone") String phone, @Query("smstype") String smstype);

    /**
     * Takes no arguments, so every caller sends the same request with an empty query string.
     */
    @GET("/User/Order/FeeTypeList.aspx")
    Observable<BaseListData<PayTypeInfo>> getPayTypeList();

    /**
     * Same argument and wrapper type as getBindPhoneTicket; only the endpoint path differs.
     */
    @GET("/User/Ticket/GetBindPhoneFee.aspx")
    Observable<BaseDetailData<BindInfo>> getBindPhoneFee(@Query("UN") String un);

    @GET("/User/Ticket/GetBindPhoneTicket.aspx")
    Observable<BaseDetailData<BindInfo>> getBindPhoneTicket(@Query("UN") String un);

    /**
     * Sits under /Lottery rather than /User, and being absolute it also ignores any path on the
     * base URL.
     */
    @GET("/Lottery/User/BindPhone.aspx")
    Observable<BaseDetailData<BindInfo>> bindPhoneByLottery(@Query("UN") String un, @Query("ValidateCode") String validateCode, @Query("Phone") String phone);

    /**
     * Retrofit omits a query parameter whose value is null, so a null unionId drops UnionId from
     * the URL entirely.
     */
    @GET("User/Auth/Login.aspx")
    Observable<UserDetailData> loginByThird(@Query("Platform") String platform, @Query("OpenId") String openId, @Query("Token") String token, @Query("UnionId") String unionId);

    @GET("User/Auth/SecondRegUser.aspx")
    Observable<ResultData> registerSecondUser(@Query("UN") String un, @Query("NickName") String nickname, @Query("Icon") String icon, @Query("Platform") String platform, @Query("OpenId") String openId, @Query("Token") String token);

    /**
     * Takes the same six values as registerSecondUser plus UnionId, and posts to a separate
     * Wechat/Union path.
     */
    @GET("User/Auth/Wechat/Union/SecondRegUser.aspx")
    Observable<ResultData> registerSecondUnionUser(@Query("UN") String un, @Query("NickName") String nickname, @Query("Icon") String icon, @Query("Platform") String platform, @Query("OpenId") String openId, @Query("Token") String token, @Query("UnionId") String unionId);

    @GET("User/I/Detail.aspx")
    Observable<UserDetailData> getUserDetail(@Query("UN") String un);

    /**
     * Differs from getUserDetail only by the added UserId, which selects whose record is returned.
     */
    @GET("User/Detail.aspx")
    Observable<UserDetailData> getOtherUserDetail(@Query("UN") String un, @Query("UserId") String userId);

    /**
     * Shares its path with deleteReadRecordByJson, but this one sends DelMode as a GET query while
     * the other posts jsondata in a form body.
     */
    @GET("Product/ReadRecord/Delete.aspx")
    Observable<ResultData> deleteReadRecord(@Query("UN") String un, @Query("DelMode") String delMode);

    /**
     * The page values are primitive ints, so they are always sent and cannot be omitted; no range
     * is checked before sending.
     */
    @GET("Product/Chapter/ReadRecordList.aspx")
    Observable<BaseListData<BookReadRecord>> getReadRecordList(@Query("UN") String un, @Query("pageindex") int pageindex, @Query("pagesize") int pagesize);

    @FormUrlEncoded
    @POST("Product/ReadRecord/Delete.aspx")
    Observable<ResultData> deleteReadRecordByJson(@Field("UN") String un, @Field("jsondata") String jsondata);

    /**
     * Absolute path, whereas getConsumeList below uses a relative one.
     */
    @GET("/User/Order/ConsumeQueryList.aspx")
    Observable<BaseListData<Consume>> getConsumeQueryList(@Query("UN") String un, @Query("OrderType") int ordertype, @Query("pageindex") int pageindex, @Query("pagesize") int pagesize);

    @GET("User/Fans/List.aspx")
    Observable<BaseListData<Fans>> getFansList(@Query("UserId") String UserId, @Query("LDUN") String LDUN, @Query("pageindex") int pageindex, @Query("pagesize") int pagesize);

    /**
     * Same parameters as getFansList, and both results convert into the Fans bean.
     */
    @GET("User/Follower/List.aspx")
    Observable<BaseListData<Fans>> getFollowerList(@Query("UserId") String UserId, @Query("LDUN") String LDUN, @Query("pageindex") int pageindex, @Query("pagesize") int pagesize);

    @GET("User/Follower/Add.aspx")
    Observable<ResultData> addFollower(@Query("UN") String UN, @Query("FollowerId") String FollowerId);

    /**
     * Takes the same two values as addFollower; only the path decides whether the follow is added
     * or cancelled.
     */
    @GET("User/Follower/Cancel.aspx")
    Observable<ResultData> cancelFollower(@Query("UN") String UN, @Query("FollowerId") String FollowerId);

    @GET("User/Remind/List.aspx")
    Observable<BaseListData<RemindInfo>> getRemindList(@Query("UN") String UN, @Query("pageindex") int pageindex, @Query("pagesize") int pagesize);

    /**
     * Returns a UserUpdata rather than a list wrapper, although it sits next to the reminder list
     * call.
     */
    @GET("User/Remind/GetUnReadCount.aspx")
    Observable<UserUpdata> getUnreadRemindCount(@Query("UN") String UN);

    /**
     * Sends only Sign and Date, with no UN, so it does not depend on a user value.
     */
    @GET("/User/Order/Config/Detail.aspx")
    Observable<PayDetailData> getPayConfigDetail(@Query("Sign") String Sign, @Query("Date") String Date);

    @GET("User/Order/FeeList.aspx")
    Observable<BaseListData<MoneyData>> getFeeList(@Query("UN") String UN, @Query("TypeId") String TypeId, @Query("pageindex") int pageindex, @Query("pagesize") int pagesize, @Query("PayType") String PayType);

    /**
     * Money and every other value travel as strings, so the caller formats the amount; Retrofit
     * URL-encodes each value into the query.
     */
    @GET("User/Order/Generate.aspx")
    Observable<OrderInfoData> generateOrder(@Query("UN") String UN, @Query("RFCID") String RFCID, @Query("paytype") String Paytype, @Query("Name") String Name, @Query("Money") String Money, @Query("MerchantId") String MerchantId);

    /**
     * The argument replaces the relative path. An absolute URL also replaces the base URL's host,
     * while a relative one is resolved against the base URL.
     */
    @GET
    Observable<UserThird> getUserThird(@Url String url);

    /**
     * Icon and Extension travel in the form body, so the Icon value never appears in the URL.
     */
    @FormUrlEncoded
    @POST("User/I/UpdateIcon.aspx")
    Observable<UserUpdata> updateIcon(@Field("UN") String UN, @Field("Icon") String icon, @Field("Extension") String Extension);

    /**
     * Unlike updateIcon, the nickname goes into the URL query string, encoded by Retrofit.
     */
    @GET("User/I/UpdateNickName.aspx")
    Observable<UserUpdata> updateNickName(@Query("UN") String UN, @Query("NickName") String NickName);

    @GET("User/I/UpdateIntroduce.aspx")
    Observable<UserUpdata> updateIntroduce(@Query("UN") String UN, @Query("Introduce") String Introduce);

    @GET("User/I/UpdateSex.aspx")
    Observable<UserUpdata> updateSex(@Query("UN") String UN, @Query("Sex") String Sex);

    /**
     * The path is sent exactly as written, starting with lowercase user/ unlike the other User
     * paths.
     */
    @GET("user/LastChapter/add.aspx")
    Observable<ResultData> addLastChapter(@Query("UN") String un, @Query("ChapterCode") String ChapterCode, @Query("NovelId") String NovelId, @Query("Position") String Position);

    @GET("User/Order/ConsumeList.aspx")
    Observable<BaseListData<CostInfo>> getConsumeList(@Query("UN") String UN, @Query("pageindex") int pageindex, @Query("pagesize") int pagesize);

    @GET("/User/Activity/NewSignIn/List.aspx")
    Observable<BaseListData<SignedGift>> getSignedGiftList(@Query("UN") String un, @Query("ClassId") String classId);

    /**
     * TicketType selects the kind of ticket listed; paging works as in the other list calls.
     */
    @GET("/User/Ticket/MergerList.aspx")
    Observable<BaseListData<Prop>> getMergerPropList(@Query("UN") String un, @Query("TicketType") String ticketType, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * Both the fee and the ticket id are passed as strings and sent together with UN in one query.
     */
    @GET("/User/Activity/NewSignIn/BindSignInTicket.aspx")
    Observable<ResultData> bindSignInTicket(@Query("UN") String un, @Query("SignInTicketFee") String fee, @Query("TicketId") String ticketId);

    /**
     * Lists consumption for a single novel, converted into the same Consume bean as
     * getConsumeQueryList.
     */
    @GET("/User/Order/ConsumeChapterDetail.aspx")
    Observable<BaseListData<Consume>> getConsumeChapterDetail(@Query("UN") String un, @Query("NovelId") String novelId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * BaseListData is used raw with no element type, unlike every other list call here.
     */
    @GET("/User/Ticket/NewList.aspx")
    Observable<BaseListData> getTicketNewList(@Query("UN") String un, @Query("TicketType") String ticketType, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * Status filters the recharge orders and is sent as a string; a null value omits it from the
     * query.
     */
    @GET("User/Order/List.aspx")
    Observable<BaseListData<AddMoneyInfo>> getAddMoneyOrderList(@Query("UN") String un, @Query("Status") String status, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    // 邀请相关接口

    @GET("/User/Activity/Invite/BindInviteMsg.aspx")
    Observable<BaseDetailData<InviteCodeMsg>> getBindInviteMsg(@Query("UN") String un);

    /**
     * Absolute path like the rest of the invite calls, so all of them resolve from the host root.
     */
    @GET("/User/Activity/Invite/InviteDetailMsg.aspx")
    Observable<BaseDetailData<InviteData>> getInviteDetail(@Query("UN") String un);

    /**
     * Returns the same InviteCodeMsg wrapper as getBindInviteMsg.
     */
    @GET("/User/Activity/Invite/BindInviteCode.aspx")
    Observable<BaseDetailData<InviteCodeMsg>> bindInviteCode(@Query("UN") String un, @Query("InviteCode") String inviteCode);

    @GET("/User/Activity/Invite/InviteProfitList.aspx")
    Observable<BaseListData<EarningsInfo>> getInviteProfitList(@Query("UN") String un, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * Needs only CardId and sends no UN.
     */
    @GET("/User/Activity/NewSignIn/GetSignInCards.aspx")
    Observable<BaseListData<VoucherBean>> getSignInCards(@Query("CardId") String cardId);

    @GET("/User/Activity/NewSignIn/UserSignIn.aspx")
    Observable<ResultData> userSignIn(@Query("UN") String un, @Query("SignActivityId") String signActivityId);

    /**
     * Converts into the full UserDetailData type even though only the fee endpoint is called.
     */
    @GET("User/I/GetFee.aspx")
    Observable<UserDetailData> getUserFee(@Query("UN") String un);

    /**
     * The caller supplies the whole URL, including any query. Since the URL is absolute, the base
     * URL is not used.
     */
    @GET
    Observable<ThirdAccessToken> getThirdAccessToken(@Url String url);

    @GET
    Observable<ThirdUser> getThirdUser(@Url String url);

    /**
     * Emits the body as a plain String, so no bean conversion applies to this call.
     */
    @GET
    Observable<String> fetchRawString(@Url String url);

    /**
     * Like getSignInCards, it takes a single id and no UN.
     */
    @GET("/User/Activity/NewSignIn/GetSignInSpecification.aspx")
    Observable<BaseDetailData<SignRule>> getSignInRule(@Query("Id") String id);
}
