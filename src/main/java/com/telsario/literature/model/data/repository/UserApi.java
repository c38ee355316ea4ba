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

    private static class SingletonHolder {
        private static final UserApi instance = new UserApi();
    }

    public Observable<BaseDetailData<BindInfo>> getBindDetail(String userId) {
        return api.getBindPhoneFee(userId);
    }

    public Observable<BaseDetailData<BindInfo>> getBindInfo(String mobile) {
        return api.getBindPhoneTicket(mobile);
    }

    public Observable<BaseDetailData<BindInfo>> getBindStatus(String mobile, String userId, String code) {
        return api.bindPhoneByLottery(mobile, userId, code);
    }

    public Observable<BaseListData<RemindInfo>> getRemindInfos(String userId, int offset, int limit) {
        return api.getRemindList(userId, offset, limit);
    }

    public Observable<BaseListData<Consume>> getConsumes(String bookId, int type, int page, int limit) {
        return api.getConsumeQueryList(bookId, type, page, limit);
    }

    public Observable<UserDetailData> getUserDetail(String openId, String mobile) {
        return api.getOtherUserDetail(openId, mobile);
    }

    public Observable<ResultData> postAction(String userId, String fansId) {
        return api.addFollower(userId, fansId);
    }

    public Observable<BaseListData<Fans>> getFansList(String userId, String fansId, int offset, int limit) {
        return api.getFollowerList(userId, fansId, offset, limit);
    }

    public Observable<BaseListData<Fans>> getFollowingList(String userId, String fansId, int offset, int limit) {
        return api.getFansList(userId, fansId, offset, limit);
    }

    public Observable<ResultData> updateBindInfo(String userId, String mobile) {
        // Forwards to cancelFollower, with the mobile value as that call's second argument.
        return api.cancelFollower(userId, mobile);
    }

    public Observable<BaseListData<MoneyData>> getMoneyData(String userId, String classId, String bookId) {
        // Page 1 and limit Integer.MAX_VALUE are fixed, so callers get no paging control here.
        return api.getFeeList(userId, classId, 1, Integer.MAX_VALUE, bookId);
    }

    public Observable<BaseListData<AddMoneyInfo>> getAddMoneyRecords(String userId, int offset, int limit) {
        // The "yes" flag is fixed and cannot be changed by callers.
        return api.getAddMoneyOrderList(userId, "yes", offset, limit);
    }

    public Observable<BaseListData<Consume>> getConsumeList(String bookId, String channelId, int pages, int limit) {
        return api.getConsumeChapterDetail(bookId, channelId, pages, limit);
    }

    public Observable<UserDetailData> getUserDetailById(String mobile) {
        return api.getUserFee(mobile);
    }

    public Observable<ResultData> postCancel(String userId, String extra) {
        return api.deleteReadRecordByJson(userId, extra);
    }

    public Observable<ResultData> postReceipt(String userId, String code, String mobile) {
        return api.bindSignInTicket(userId, code, mobile);
    }

    public Observable<BaseListData<CostInfo>> getCostInfos(String userId, int offset, int limit) {
        return api.getConsumeList(userId, offset, limit);
    }

    public Observable<UserUpdata> getUpdateData(String userId) {
        return api.getUnreadRemindCount(userId);
    }

    public Observable<PayDetailData> getPayDetail(String userId, String payId) {
        return api.getPayConfigDetail(userId, payId);
    }

    public Observable<ResultData> payByType(String userId, String mobile, String bookId) {
        // The trailing "0" is fixed for every call.
        return api.addLastChapter(userId, mobile, bookId, "0");
    }

    public Observable<BaseListData> getTypeList(String userId, int offset, int limit) {
        // The "1" argument is fixed. The element type of the returned list is not declared.
        return api.getTicketNewList(userId, "1", offset, limit);
    }

    public Observable<BaseListData<VoucherBean>> getVouchers(String userId) {
        return api.getSignInCards(userId);
    }

    public Observable<BaseListData<Prop>> getProps(String userId, int offset, int limit) {
        // The "2" argument is fixed.
        return api.getMergerPropList(userId, "2", offset, limit);
    }

    public Observable<BaseDetailData<InviteCodeMsg>> getInviteCode(String code) {
        return api.getBindInviteMsg(code);
    }

    public Observable<UserUpdata> uploadAvatar(String code, String fileStr) {
        // The extension is always sent as "jpg", whatever fileStr holds.
        return api.updateIcon(code, fileStr, "jpg");
    }

    public Observable<BaseListData<EarningsInfo>> getEarnings(String userId, int offset, int limit) {
        return api.getInviteProfitList(userId, offset, limit);
    }

    public Observable<BaseDetailData<InviteData>> getInviteData(String code) {
        return api.getInviteDetail(code);
    }

    public Observable<UserUpdata> updateUserInfo(String nickname, String mobile) {
        return api.updateNickName(nickname, mobile);
    }

    public Observable<BaseDetailData<SignRule>> getSignRule(String detail) {
        return api.getSignInRule(detail);
    }

    public Observable<UserUpdata> updateUserField(String code, String sex) {
        return api.updateSex(code, sex);
    }

    public Observable<UserUpdata> updateProfile(String code, String mobile) {
        return api.updateIntroduce(code, mobile);
    }

    public Observable<ResultData> postSignIn(String user_id, String currentDay) {
        return api.userSignIn(user_id, currentDay);
    }

    public Observable<ResultData> postUserAction(String userId, String value) {
        return api.deleteReadRecord(userId, value);
    }

    public Observable<BaseDetailData<InviteCodeMsg>> getInviteCodeDetail(String code, String mobile) {
        return api.bindInviteCode(code, mobile);
    }

    public Observable<ResultData> postResult(String mobile, String openId, String fansId) {
        return api.getValidateCode(mobile, openId, fansId);
    }

    public Observable<UserDetailData> getUserDetailWithExtra(String mobile, String openId, String bookId, String bookArea) {
        // All four parameters are Strings, so a swapped argument still compiles. The order must
        // match loginByThird exactly.
        return api.loginByThird(mobile, openId, bookId, bookArea);
    }

    public Observable<BaseListData<SignedGift>> getSignedGifts(String mobile, String openId) {
        return api.getSignedGiftList(mobile, openId);
    }

    public Observable<ResultData> postPaymentInfo(String user_id, String a_id, String fansId, String mobile, String openId, String bookId) {
        // Six String parameters in a row. The order must match registerSecondUser, because a swap
        // would not be caught at compile time.
        return api.registerSecondUser(user_id, a_id, fansId, mobile, openId, bookId);
    }

    public Observable<OrderInfoData> getOrderInfo(String userId, String payType, String amount, String productId, String openId, String extra) {
        // All six arguments are Strings and are forwarded in the same order. Keep both parameter
        // lists aligned.
        return api.generateOrder(userId, payType, amount, productId, openId, extra);
    }

    public Observable<BaseListData<PayTypeInfo>> getPayTypes() {
        return api.getPayTypeList();
    }

    public Observable<UserDetailData> getUserInfo(String openId) {
        return api.getUserDetail(openId);
    }

    public Observable<ResultData> postAccountInfo(String userId, String onlyCode, String total, String mobile, String bookId, String openId, String bookArea) {
        // Seven Strings forwarded positionally to registerSecondUnionUser. Reordering either side
        // silently mismatches the fields.
        return api.registerSecondUnionUser(userId, onlyCode, total, mobile, bookId, openId, bookArea);
    }

    public Observable<BaseListData<BookReadRecord>> getReadRecords(String userId, int offset, int limit) {
        return api.getReadRecordList(userId, offset, limit);
    }
}
