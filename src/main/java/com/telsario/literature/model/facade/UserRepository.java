/*
 * Gathers the app's user operations behind one singleton. Three synchronous methods read, store or
 * clear the current user through UserSession, and each other method wraps one UserApi call in an
 * RxJava Observable. Responses are shaped in one of three ways: through the shared ListResultFunc,
 * BooleanResultFunc or DetailResultFunc mappers; through inline functions that turn a null
 * response or a retCode other than "1" into an ApiException; or passed on raw for the caller to
 * inspect. The class keeps no state besides its singleton instance.
 */
package com.telsario.literature.model.facade;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.api.BooleanResultFunc;
import com.telsario.literature.api.DetailResultFunc;
import com.telsario.literature.api.ListResultFunc;
import com.telsario.literature.model.data.local.UserSession;
import com.telsario.literature.model.bean.AddMoneyInfo;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Consume;
import com.telsario.literature.model.bean.CostInfo;
import com.telsario.literature.model.bean.EarningsInfo;
import com.telsario.literature.model.bean.Fans;
import com.telsario.literature.model.bean.InviteCodeMsg;
import com.telsario.literature.model.bean.InviteData;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.MoneyData;
import com.telsario.literature.model.bean.PayTypeInfo;
import com.telsario.literature.model.bean.Prop;
import com.telsario.literature.model.bean.RemindInfo;
import com.telsario.literature.model.bean.SignRule;
import com.telsario.literature.model.bean.SignedGift;
import com.telsario.literature.model.bean.UnReadCount;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.VoucherBean;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.OrderInfoData;
import com.telsario.literature.model.bean.gsonData.PayDetailData;
import com.telsario.literature.model.bean.gsonData.UserDetailData;
import com.telsario.literature.model.bean.gsonData.UserUpdata;
import com.telsario.literature.model.data.repository.UserApi;

/**
 * Facade for user data over UserApi and the locally stored user session.
 */
public class UserRepository {

    /**
     * Private so that the holder class below is the only place an instance is made.
     */
    private UserRepository() {
    }

    /**
     * The JVM runs SingletonHolder's initializer once, on the first call here, so every caller
     * shares one instance without locking.
     */
    public static UserRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // ==================== Session management (synchronous) ====================

    public UserInfo getCurrentUser() {
        // Reads from UserSession on the calling thread rather than through an Observable, so no
        // network request is involved.
        return UserSession.getInstance().getUser();
    }

    public long saveUser(UserInfo user) {
        // Returns whatever long UserSession.saveUser produces, unchanged; this facade adds no
        // check on user.
        return UserSession.getInstance().saveUser(user);
    }

    public void clearCurrentUser() {
        // The API methods below take un as an argument rather than reading the session, so
        // clearing it does not change what they send.
        UserSession.getInstance().clear();
    }

    // ==================== API calls ====================

    public Observable<UserInfo> getOtherUserDetail(String un, String userId) {
        // The map step turns the wire-level UserDetailData into the UserInfo that callers want,
        // and it fails the stream when the server reports an error.
        return UserApi.getInstance()
                .getOtherUserDetail(un, userId)
                .map(new Function<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo apply(UserDetailData detailData) throws Exception {
                        // A missing response or missing result block yields an ApiException with
                        // the fixed code "9999" and message. Because RxJava's map reports a thrown
                        // exception as onError, subscribers receive it as a stream error.
                        if (detailData == null || detailData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        // Writing "1".equals(...) means a null retCode counts as failure instead
                        // of causing a NullPointerException. For example, retCode "2" with the
                        // server's retMsg becomes ApiException("2", retMsg).
                        if (!"1".equals(detailData.getResult().getRetCode())) {
                            throw new ApiException(detailData.getResult().getRetCode(), detailData.getResult().getRetMsg());
                        }
                        // Only the UserInfo part is emitted. If it is null, RxJava 2's map rejects
                        // the null value and the subscriber receives a NullPointerException
                        // instead.
                        return detailData.getUserInfo();
                    }
                });
    }

    /**
     * Same checks as getOtherUserDetail, over loginByThird with four pass-through arguments.
     */
    public Observable<UserInfo> loginByThird(String platform, String openId, String token, String unionId) {
        // The emitted UserInfo is not stored anywhere; a caller that wants it as the current user
        // must pass it to saveUser.
        return UserApi.getInstance()
                .loginByThird(platform, openId, token, unionId)
                .map(new Function<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo apply(UserDetailData detailData) throws Exception {
                        if (detailData == null || detailData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(detailData.getResult().getRetCode())) {
                            throw new ApiException(detailData.getResult().getRetCode(), detailData.getResult().getRetMsg());
                        }
                        return detailData.getUserInfo();
                    }
                });
    }

    /**
     * Same checks as getOtherUserDetail; only the UserInfo part of the response is kept.
     */
    public Observable<UserInfo> fetchUser(String un) {
        return UserApi.getInstance()
                .getUserFee(un)
                .map(new Function<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo apply(UserDetailData detailData) throws Exception {
                        if (detailData == null || detailData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(detailData.getResult().getRetCode())) {
                            throw new ApiException(detailData.getResult().getRetCode(), detailData.getResult().getRetMsg());
                        }
                        return detailData.getUserInfo();
                    }
                });
    }

    /**
     * Takes no arguments, so the pay-type list is fetched without any user parameter.
     */
    public Observable<ListData<PayTypeInfo>> getPayTypes() {
        return UserApi.getInstance()
                .getPayTypeList()
                .map(new ListResultFunc());
    }

    public Observable<Boolean> cancelFollower(String un, String followerId) {
        return UserApi.getInstance()
                .cancelFollower(un, followerId)
                .map(new BooleanResultFunc());
    }

    /**
     * Hands back the BaseDetailData wrapper exactly as UserApi emits it, with no mapper, so the
     * caller must read its result fields and decide on errors itself.
     */
    public Observable<BaseDetailData<BindInfo>> getBindPhoneTicket(String un) {
        return UserApi.getInstance()
                .getBindPhoneTicket(un);
    }

    /**
     * userId and ldun are forwarded as separate values, and the paging pair reaches getFansList
     * unchanged, so its base and limits are whatever the API expects.
     */
    public Observable<ListData<Fans>> getFans(String userId, String ldun, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getFansList(userId, ldun, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * type, phone and smsType are forwarded as strings; the outcome is reduced to a Boolean by
     * BooleanResultFunc.
     */
    public Observable<Boolean> getValidateCode(String type, String phone, String smsType) {
        return UserApi.getInstance()
                .getValidateCode(type, phone, smsType)
                .map(new BooleanResultFunc());
    }

    /**
     * Top-up order history comes from getAddMoneyOrderList, paged by pageIndex and pageSize and
     * mapped into ListData.
     */
    public Observable<ListData<AddMoneyInfo>> getAddMoneyRecords(String un, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getAddMoneyOrderList(un, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * Like getBindPhoneTicket, this returns the unmapped BaseDetailData. A server failure code
     * therefore arrives inside the emitted item, not as an ApiException raised by this class.
     */
    public Observable<BaseDetailData<BindInfo>> bindPhoneByLottery(String un, String validateCode, String phone) {
        return UserApi.getInstance()
                .bindPhoneByLottery(un, validateCode, phone);
    }

    /**
     * orderType is passed as an int to getConsumeQueryList. getCostRecords and getPaymentRecords
     * call different endpoints (getConsumeList and getConsumeChapterDetail) rather than this one.
     */
    public Observable<ListData<Consume>> getConsumeRecords(String un, int orderType, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getConsumeQueryList(un, orderType, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * The cardId argument goes to getSignInCards, and the resulting list is typed as VoucherBean
     * items.
     */
    public Observable<ListData<VoucherBean>> getVouchers(String cardId) {
        return UserApi.getInstance()
                .getSignInCards(cardId)
                .map(new ListResultFunc());
    }

    /**
     * signInTicketFee travels as a String; no numeric parsing happens here, so any format check
     * rests with the API.
     */
    public Observable<Boolean> bindSignInTicket(String un, String signInTicketFee, String ticketId) {
        return UserApi.getInstance()
                .bindSignInTicket(un, signInTicketFee, ticketId)
                .map(new BooleanResultFunc());
    }

    /**
     * Unlike the user-detail methods, the whole PayDetailData is emitted after the checks, so
     * callers get its payload together with the result block.
     */
    public Observable<PayDetailData> getPayDetail(String sign, String date) {
        return UserApi.getInstance()
                .getPayConfigDetail(sign, date)
                .map(new Function<PayDetailData, PayDetailData>() {
                    @Override
                    public PayDetailData apply(PayDetailData detailData) throws Exception {
                        if (detailData == null || detailData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(detailData.getResult().getRetCode())) {
                            throw new ApiException(detailData.getResult().getRetCode(), detailData.getResult().getRetMsg());
                        }
                        return detailData;
                    }
                });
    }

    /**
     * registerSecondUser and registerSecondUnionUser differ only by the trailing unionId argument;
     * both reduce the response to a Boolean through BooleanResultFunc.
     */
    public Observable<Boolean> registerSecondUser(String un, String nickName, String icon, String platform, String openId, String token) {
        return UserApi.getInstance()
                .registerSecondUser(un, nickName, icon, platform, openId, token)
                .map(new BooleanResultFunc());
    }

    /**
     * jsonData is sent as an already serialized string that this class neither builds nor checks,
     * unlike deleteReadRecord, which sends a delMode value.
     */
    public Observable<Boolean> deleteReadRecordByJson(String un, String jsonData) {
        return UserApi.getInstance()
                .deleteReadRecordByJson(un, jsonData)
                .map(new BooleanResultFunc());
    }

    public Observable<ListData<MoneyData>> getFeeList(String un, String typeId, String payType) {
        return UserApi.getInstance()
                .getFeeList(un, typeId, payType)
                .map(new ListResultFunc());
    }

    public Observable<Boolean> userSignIn(String un, String signActivityId) {
        return UserApi.getInstance()
                .userSignIn(un, signActivityId)
                .map(new BooleanResultFunc());
    }

    /**
     * addFollower and cancelFollower take the same (un, followerId) pair, and both emit a Boolean
     * through BooleanResultFunc.
     */
    public Observable<Boolean> addFollower(String un, String followerId) {
        return UserApi.getInstance()
                .addFollower(un, followerId)
                .map(new BooleanResultFunc());
    }

    /**
     * Payment records for one novel come from getConsumeChapterDetail, paged by pageIndex and
     * pageSize.
     */
    public Observable<ListData<Consume>> getPaymentRecords(String un, String novelId, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getConsumeChapterDetail(un, novelId, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * Mirrors getFans over getFollowerList, with the same userId, ldun and paging arguments.
     */
    public Observable<ListData<Fans>> getFollowers(String userId, String ldun, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getFollowerList(userId, ldun, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<ListData<SignedGift>> getSignedGifts(String un, String classId) {
        return UserApi.getInstance()
                .getSignedGiftList(un, classId)
                .map(new ListResultFunc());
    }

    public Observable<BaseDetailData<BindInfo>> getBindPhoneFee(String un) {
        // Raw response with no retCode check, same as getBindPhoneTicket.
        return UserApi.getInstance()
                .getBindPhoneFee(un);
    }

    /**
     * bindInviteCode and getInviteCode both produce InviteCodeMsg through DetailResultFunc. This
     * one sends a code, while getInviteCode sends only un and calls getBindInviteMsg.
     */
    public Observable<InviteCodeMsg> bindInviteCode(String un, String inviteCode) {
        return UserApi.getInstance()
                .bindInviteCode(un, inviteCode)
                .map(new DetailResultFunc());
    }

    /**
     * Takes only a rule id, with no un, and unwraps the detail response with DetailResultFunc.
     */
    public Observable<SignRule> getSignRule(String id) {
        return UserApi.getInstance()
                .getSignInRule(id)
                .map(new DetailResultFunc());
    }

    /**
     * Returns the raw BaseListData without ListResultFunc, unlike the other paged queries, so the
     * caller must check its result and read its list itself.
     */
    public Observable<BaseListData> getTicketNewList(String un, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getTicketNewList(un, pageIndex, pageSize);
    }

    public Observable<InviteCodeMsg> getInviteCode(String un) {
        return UserApi.getInstance()
                .getBindInviteMsg(un)
                .map(new DetailResultFunc());
    }

    public Observable<InviteData> getInviteData(String un) {
        return UserApi.getInstance()
                .getInviteDetail(un)
                .map(new DetailResultFunc());
    }

    /**
     * Returns the whole UserUpdata after the shared null and retCode checks; updateSignature,
     * updateIcon and updateNickName repeat this logic.
     */
    public Observable<UserUpdata> updateSex(String un, String sex) {
        return UserApi.getInstance()
                .updateSex(un, sex)
                .map(new Function<UserUpdata, UserUpdata>() {
                    @Override
                    public UserUpdata apply(UserUpdata result) throws Exception {
                        // The null test comes first so that the retCode read on the next check
                        // never dereferences a null result. A missing response or result gives the
                        // "9999" ApiException.
                        if (result == null || result.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(result.getResult().getRetCode())) {
                            throw new ApiException(result.getResult().getRetCode(), result.getResult().getRetMsg());
                        }
                        return result;
                    }
                });
    }

    /**
     * Same checks and result as updateSex, over updateIntroduce.
     */
    public Observable<UserUpdata> updateSignature(String un, String introduce) {
        return UserApi.getInstance()
                .updateIntroduce(un, introduce)
                .map(new Function<UserUpdata, UserUpdata>() {
                    @Override
                    public UserUpdata apply(UserUpdata result) throws Exception {
                        if (result == null || result.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(result.getResult().getRetCode())) {
                            throw new ApiException(result.getResult().getRetCode(), result.getResult().getRetMsg());
                        }
                        return result;
                    }
                });
    }

    /**
     * Same checks and result as updateSex, over updateIcon.
     */
    public Observable<UserUpdata> updateIcon(String un, String icon) {
        return UserApi.getInstance()
                .updateIcon(un, icon)
                .map(new Function<UserUpdata, UserUpdata>() {
                    @Override
                    public UserUpdata apply(UserUpdata result) throws Exception {
                        if (result == null || result.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(result.getResult().getRetCode())) {
                            throw new ApiException(result.getResult().getRetCode(), result.getResult().getRetMsg());
                        }
                        return result;
                    }
                });
    }

    /**
     * Props for a user come from getMergerPropList, paged and mapped into ListData of Prop.
     */
    public Observable<ListData<Prop>> getPropData(String un, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getMergerPropList(un, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * Cost records come from getConsumeList, which takes no orderType, unlike getConsumeRecords.
     */
    public Observable<ListData<CostInfo>> getCostRecords(String un, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getConsumeList(un, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * Same checks and result as updateSex, over updateNickName.
     */
    public Observable<UserUpdata> updateNickName(String un, String nickName) {
        return UserApi.getInstance()
                .updateNickName(un, nickName)
                .map(new Function<UserUpdata, UserUpdata>() {
                    @Override
                    public UserUpdata apply(UserUpdata result) throws Exception {
                        if (result == null || result.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(result.getResult().getRetCode())) {
                            throw new ApiException(result.getResult().getRetCode(), result.getResult().getRetMsg());
                        }
                        return result;
                    }
                });
    }

    public Observable<Boolean> addLastChapter(String un, String chapterCode, String novelId) {
        return UserApi.getInstance()
                .addLastChapter(un, chapterCode, novelId)
                .map(new BooleanResultFunc());
    }

    /**
     * delMode is passed through as a string; deleteReadRecordByJson is the variant that sends
     * explicit record data.
     */
    public Observable<Boolean> deleteReadRecord(String un, String delMode) {
        return UserApi.getInstance()
                .deleteReadRecord(un, delMode)
                .map(new BooleanResultFunc());
    }

    public Observable<ListData<RemindInfo>> getReminders(String un, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getRemindList(un, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * money is a String, so no rounding or number formatting happens here, and all six arguments
     * reach generateOrder unchanged.
     */
    public Observable<OrderInfoData> createOrder(String un, String rfcId, String payType, String name, String money, String merchantId) {
        return UserApi.getInstance()
                .generateOrder(un, rfcId, payType, name, money, merchantId)
                .map(new Function<OrderInfoData, OrderInfoData>() {
                    @Override
                    public OrderInfoData apply(OrderInfoData orderInfoData) throws Exception {
                        if (orderInfoData == null || orderInfoData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(orderInfoData.getResult().getRetCode())) {
                            throw new ApiException(orderInfoData.getResult().getRetCode(), orderInfoData.getResult().getRetMsg());
                        }
                        // The whole OrderInfoData is emitted, not one field, so the caller gets
                        // the order details once the retCode check passes.
                        return orderInfoData;
                    }
                });
    }

    /**
     * Reads the UserUpdata response type from getUnreadRemindCount but emits only its UnReadCount,
     * after the same null and retCode checks.
     */
    public Observable<UnReadCount> getUnreadCount(String un) {
        return UserApi.getInstance()
                .getUnreadRemindCount(un)
                .map(new Function<UserUpdata, UnReadCount>() {
                    @Override
                    public UnReadCount apply(UserUpdata result) throws Exception {
                        if (result == null || result.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(result.getResult().getRetCode())) {
                            throw new ApiException(result.getResult().getRetCode(), result.getResult().getRetMsg());
                        }
                        // If the checked response holds no UnReadCount, the null return makes
                        // RxJava 2's map signal a NullPointerException instead of emitting.
                        return result.getUnReadCount();
                    }
                });
    }

    /**
     * Invite earnings come from getInviteProfitList, with the paging pair forwarded unchanged.
     */
    public Observable<ListData<EarningsInfo>> getEarnings(String un, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getInviteProfitList(un, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * Same checks as getOtherUserDetail, over getUserDetail; only the UserInfo part is kept.
     */
    public Observable<UserInfo> getUserInfo(String un) {
        return UserApi.getInstance()
                .getUserDetail(un)
                .map(new Function<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo apply(UserDetailData detailData) throws Exception {
                        if (detailData == null || detailData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(detailData.getResult().getRetCode())) {
                            throw new ApiException(detailData.getResult().getRetCode(), detailData.getResult().getRetMsg());
                        }
                        return detailData.getUserInfo();
                    }
                });
    }

    public Observable<Boolean> registerSecondUnionUser(String un, String nickName, String icon, String platform,
                                          String openId, String token, String unionId) {
        return UserApi.getInstance()
                .registerSecondUnionUser(un, nickName, icon, platform, openId, token, unionId)
                .map(new BooleanResultFunc());
    }

    /**
     * Paged reading history is mapped through ListResultFunc into BookReadRecord items.
     */
    public Observable<ListData<BookReadRecord>> getReadRecords(String un, int pageIndex, int pageSize) {
        return UserApi.getInstance()
                .getReadRecordList(un, pageIndex, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * The JVM initializes this holder only when getInstance first reads INSTANCE.
     */
    private static class SingletonHolder {
        private static final UserRepository INSTANCE = new UserRepository();
    }
}
