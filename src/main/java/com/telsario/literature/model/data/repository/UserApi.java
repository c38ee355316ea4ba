/*
 * Funnels every user-account request through one interface instance built by ApiClient: phone
 * binding, reminders, spending and top-up history, following and fans, profile edits, sign-in,
 * invites, reading records, orders and third-party login. Every method is a one-line delegation
 * with arguments in the same order, except getFeeList, whose fixed paging values sit between
 * typeId and payType; several methods fix some arguments to constants, so those options are out of
 * callers' reach. Most methods take the user name un first, but getFollowerList and getFansList
 * take userId first, and getPayConfigDetail, getSignInCards, getSignInRule, getValidateCode,
 * loginByThird and getPayTypeList take no un.
 */
package com.telsario.literature.model.data.repository;

import io.reactivex.Observable;

import com.telsario.literature.api.ApiClient;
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
import com.telsario.literature.model.bean.VoucherBean;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.OrderInfoData;
import com.telsario.literature.model.bean.gsonData.PayDetailData;
import com.telsario.literature.model.bean.gsonData.ResultData;
import com.telsario.literature.model.bean.gsonData.UserDetailData;
import com.telsario.literature.model.bean.gsonData.UserUpdata;

/**
 * Pass-through over UserApi. Responses come back unwrapped, so null and error checks fall to
 * callers. Paging values are forwarded without any range check.
 */
public class UserApi {

    /**
     * Assigned only in the private constructor, so every method shares the one instance built
     * there.
     */
    private com.telsario.literature.model.api.UserApi api;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private UserApi() {
        api = ApiClient.getInstance().create(com.telsario.literature.model.api.UserApi.class);
    }

    public static UserApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initialises this holder on the first getInstance call only, so the instance is built
     * lazily and exactly once, even across threads.
     */
    private static class SingletonHolder {
        private static final UserApi instance = new UserApi();
    }

    /**
     * getBindPhoneFee and getBindPhoneTicket both return BindInfo for the same un and differ only
     * in the interface method they call.
     */
    public Observable<BaseDetailData<BindInfo>> getBindPhoneFee(String un) {
        return api.getBindPhoneFee(un);
    }

    public Observable<BaseDetailData<BindInfo>> getBindPhoneTicket(String un) {
        return api.getBindPhoneTicket(un);
    }

    /**
     * validateCode comes before phone in both signatures; as both are Strings, a swap would still
     * compile.
     */
    public Observable<BaseDetailData<BindInfo>> bindPhoneByLottery(String un, String validateCode, String phone) {
        return api.bindPhoneByLottery(un, validateCode, phone);
    }

    public Observable<BaseListData<RemindInfo>> getRemindList(String un, int pageIndex, int pageSize) {
        return api.getRemindList(un, pageIndex, pageSize);
    }

    /**
     * orderType is an int passed as is. getConsumeQueryList and getConsumeChapterDetail both yield
     * Consume lists, while getConsumeList yields CostInfo, each from its own endpoint.
     */
    public Observable<BaseListData<Consume>> getConsumeQueryList(String un, int orderType, int pageIndex, int pageSize) {
        return api.getConsumeQueryList(un, orderType, pageIndex, pageSize);
    }

    /**
     * un comes first and userId second; both are Strings, so the order is not checked by the
     * compiler.
     */
    public Observable<UserDetailData> getOtherUserDetail(String un, String userId) {
        return api.getOtherUserDetail(un, userId);
    }

    /**
     * addFollower and cancelFollower take the same pair of Strings and both return ResultData, so
     * a follow toggle passes identical arguments to either.
     */
    public Observable<ResultData> addFollower(String un, String followerId) {
        return api.addFollower(un, followerId);
    }

    /**
     * userId comes first here and the second String is ldun, not un; getFansList has the same
     * shape.
     */
    public Observable<BaseListData<Fans>> getFollowerList(String userId, String ldun, int pageIndex, int pageSize) {
        return api.getFollowerList(userId, ldun, pageIndex, pageSize);
    }

    public Observable<BaseListData<Fans>> getFansList(String userId, String ldun, int pageIndex, int pageSize) {
        return api.getFansList(userId, ldun, pageIndex, pageSize);
    }

    public Observable<ResultData> cancelFollower(String un, String followerId) {
        return api.cancelFollower(un, followerId);
    }

    /**
     * typeId goes second and payType last in the forwarded call, with the fixed paging values
     * placed between them, so this is the one method whose argument order differs from its
     * parameters.
     */
    public Observable<BaseListData<MoneyData>> getFeeList(String un, String typeId, String payType) {
        // Page 1 and limit Integer.MAX_VALUE are fixed, so callers get no paging control here.
        return api.getFeeList(un, typeId, 1, Integer.MAX_VALUE, payType);
    }

    public Observable<BaseListData<AddMoneyInfo>> getAddMoneyOrderList(String un, int pageIndex, int pageSize) {
        // The "yes" flag is fixed and cannot be changed by callers.
        return api.getAddMoneyOrderList(un, "yes", pageIndex, pageSize);
    }

    public Observable<BaseListData<Consume>> getConsumeChapterDetail(String un, String novelId, int pageIndex, int pageSize) {
        return api.getConsumeChapterDetail(un, novelId, pageIndex, pageSize);
    }

    /**
     * Returns UserDetailData, the same type as getUserDetail and getOtherUserDetail, from a
     * different endpoint.
     */
    public Observable<UserDetailData> getUserFee(String un) {
        return api.getUserFee(un);
    }

    /**
     * deleteReadRecordByJson takes a caller-built JSON string and deleteReadRecord takes a delMode
     * string; neither is parsed or checked here.
     */
    public Observable<ResultData> deleteReadRecordByJson(String un, String jsonData) {
        return api.deleteReadRecordByJson(un, jsonData);
    }

    /**
     * signInTicketFee is a String and precedes ticketId; both are forwarded unchanged.
     */
    public Observable<ResultData> bindSignInTicket(String un, String signInTicketFee, String ticketId) {
        return api.bindSignInTicket(un, signInTicketFee, ticketId);
    }

    public Observable<BaseListData<CostInfo>> getConsumeList(String un, int pageIndex, int pageSize) {
        return api.getConsumeList(un, pageIndex, pageSize);
    }

    /**
     * UserUpdata is also the result type of the profile update calls further down.
     */
    public Observable<UserUpdata> getUnreadRemindCount(String un) {
        return api.getUnreadRemindCount(un);
    }

    /**
     * No user name is sent; sign and date are forwarded as given, with no signing or formatting
     * done here.
     */
    public Observable<PayDetailData> getPayConfigDetail(String sign, String date) {
        return api.getPayConfigDetail(sign, date);
    }

    public Observable<ResultData> addLastChapter(String un, String chapterCode, String novelId) {
        // The trailing "0" is fixed for every call.
        return api.addLastChapter(un, chapterCode, novelId, "0");
    }

    public Observable<BaseListData> getTicketNewList(String un, int pageIndex, int pageSize) {
        // The "1" argument is fixed. The element type of the returned list is not declared.
        return api.getTicketNewList(un, "1", pageIndex, pageSize);
    }

    /**
     * Takes only cardId; no user name is involved.
     */
    public Observable<BaseListData<VoucherBean>> getSignInCards(String cardId) {
        return api.getSignInCards(cardId);
    }

    public Observable<BaseListData<Prop>> getMergerPropList(String un, int pageIndex, int pageSize) {
        // The "2" argument is fixed.
        return api.getMergerPropList(un, "2", pageIndex, pageSize);
    }

    /**
     * getBindInviteMsg and bindInviteCode both return BaseDetailData of InviteCodeMsg.
     */
    public Observable<BaseDetailData<InviteCodeMsg>> getBindInviteMsg(String un) {
        return api.getBindInviteMsg(un);
    }

    public Observable<UserUpdata> updateIcon(String un, String icon) {
        // The extension is always sent as "jpg", whatever icon holds.
        return api.updateIcon(un, icon, "jpg");
    }

    public Observable<BaseListData<EarningsInfo>> getInviteProfitList(String un, int pageIndex, int pageSize) {
        return api.getInviteProfitList(un, pageIndex, pageSize);
    }

    public Observable<BaseDetailData<InviteData>> getInviteDetail(String un) {
        return api.getInviteDetail(un);
    }

    /**
     * updateNickName, updateSex and updateIntroduce each send one field, so changing several
     * profile fields takes one call per field; sex also travels as a String.
     */
    public Observable<UserUpdata> updateNickName(String un, String nickName) {
        return api.updateNickName(un, nickName);
    }

    public Observable<BaseDetailData<SignRule>> getSignInRule(String id) {
        return api.getSignInRule(id);
    }

    public Observable<UserUpdata> updateSex(String un, String sex) {
        return api.updateSex(un, sex);
    }

    public Observable<UserUpdata> updateIntroduce(String un, String introduce) {
        return api.updateIntroduce(un, introduce);
    }

    /**
     * signActivityId is the only extra argument, and the result is a bare ResultData.
     */
    public Observable<ResultData> userSignIn(String un, String signActivityId) {
        return api.userSignIn(un, signActivityId);
    }

    public Observable<ResultData> deleteReadRecord(String un, String delMode) {
        return api.deleteReadRecord(un, delMode);
    }

    public Observable<BaseDetailData<InviteCodeMsg>> bindInviteCode(String un, String inviteCode) {
        return api.bindInviteCode(un, inviteCode);
    }

    /**
     * type comes before phone and smsType after; all three are Strings forwarded in that order.
     */
    public Observable<ResultData> getValidateCode(String type, String phone, String smsType) {
        return api.getValidateCode(type, phone, smsType);
    }

    public Observable<UserDetailData> loginByThird(String platform, String openId, String token, String unionId) {
        // All four parameters are Strings, so a swapped argument still compiles. The order must
        // match loginByThird exactly.
        return api.loginByThird(platform, openId, token, unionId);
    }

    /**
     * classId is forwarded as a String with no check.
     */
    public Observable<BaseListData<SignedGift>> getSignedGiftList(String un, String classId) {
        return api.getSignedGiftList(un, classId);
    }

    public Observable<ResultData> registerSecondUser(String un, String nickName, String icon, String platform, String openId, String token) {
        // Six String parameters in a row. The order must match registerSecondUser, because a swap
        // would not be caught at compile time.
        return api.registerSecondUser(un, nickName, icon, platform, openId, token);
    }

    public Observable<OrderInfoData> generateOrder(String un, String rfcId, String payType, String name, String money, String merchantId) {
        // All six arguments are Strings and are forwarded in the same order. Keep both parameter
        // lists aligned.
        return api.generateOrder(un, rfcId, payType, name, money, merchantId);
    }

    /**
     * Takes no arguments at all.
     */
    public Observable<BaseListData<PayTypeInfo>> getPayTypeList() {
        return api.getPayTypeList();
    }

    public Observable<UserDetailData> getUserDetail(String un) {
        return api.getUserDetail(un);
    }

    public Observable<ResultData> registerSecondUnionUser(String un, String nickName, String icon, String platform, String openId, String token, String unionId) {
        // Seven Strings forwarded positionally to registerSecondUnionUser. Reordering either side
        // silently mismatches the fields.
        return api.registerSecondUnionUser(un, nickName, icon, platform, openId, token, unionId);
    }

    /**
     * Same paging shape as getRemindList and getConsumeList: un, then pageIndex and pageSize.
     */
    public Observable<BaseListData<BookReadRecord>> getReadRecordList(String un, int pageIndex, int pageSize) {
        return api.getReadRecordList(un, pageIndex, pageSize);
    }
}
