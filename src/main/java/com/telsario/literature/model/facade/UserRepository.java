package com.telsario.literature.model.facade;

import io.reactivex.Observable;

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
     * Private, so the holder's instance is the only one.
     */
    private UserRepository() {
    }

    /**
     * The first call loads SingletonHolder and creates the instance; later calls return the same
     * object.
     */
    public static UserRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // ==================== Session management (synchronous) ====================

    public UserInfo getCurrentUser() {
        // Synchronous read from the local session; no network call is made.
        return UserSession.getInstance().getUser();
    }

    public long saveUser(UserInfo user) {
        // Returns whatever UserSession.saveUser returns; the value is passed through untouched.
        return UserSession.getInstance().saveUser(user);
    }

    public void clearCurrentUser() {
        // Clears only the local session; nothing is sent to the server.
        UserSession.getInstance().clear();
    }

    // ==================== API calls ====================

    public Observable<UserInfo> login(String method, String params) {
        // The inline functions in this class share one rule: a null body or null result becomes
        // ApiException "9999", any retCode other than "1" becomes ApiException with the server's
        // code and message, and only then is a payload returned.
        return UserApi.getInstance()
                .getUserDetail(method, params)
                .map(new io.reactivex.functions.Function<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo apply(UserDetailData detailData) throws Exception {
                        // The null checks must come first, because the next check calls
                        // getResult().getRetCode().
                        if (detailData == null || detailData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        // Comparing from the literal means a null retCode counts as failure
                        // instead of throwing NullPointerException.
                        if (!"1".equals(detailData.getResult().getRetCode())) {
                            throw new ApiException(detailData.getResult().getRetCode(), detailData.getResult().getRetMsg());
                        }
                        // getUserInfo() is not null-checked, so a success response without user
                        // data passes null on.
                        return detailData.getUserInfo();
                    }
                });
    }

    /**
     * Same checks as login, over getUserDetailWithExtra with four pass-through arguments.
     */
    public Observable<UserInfo> registerUser(String params, String token, String method, String extra) {
        return UserApi.getInstance()
                .getUserDetailWithExtra(params, token, method, extra)
                .map(new io.reactivex.functions.Function<UserDetailData, UserInfo>() {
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
     * Same checks as login; only the UserInfo part of the response is kept.
     */
    public Observable<UserInfo> fetchUser(String userId) {
        return UserApi.getInstance()
                .getUserDetailById(userId)
                .map(new io.reactivex.functions.Function<UserDetailData, UserInfo>() {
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
     * List calls add only ListResultFunc; no retCode check is done in this class.
     */
    public Observable<ListData<PayTypeInfo>> getPayTypes() {
        return UserApi.getInstance()
                .getPayTypes()
                .map(new ListResultFunc());
    }

    /**
     * Boolean calls rely on BooleanResultFunc alone for turning the response into a result.
     */
    public Observable<Boolean> resetPassword(String params, String token) {
        return UserApi.getInstance()
                .updateBindInfo(params, token)
                .map(new BooleanResultFunc());
    }

    /**
     * Returns the raw response with no retCode check; callers must inspect the result themselves.
     */
    public Observable<BaseDetailData<BindInfo>> getBindInfo(String params) {
        return UserApi.getInstance()
                .getBindInfo(params);
    }

    public Observable<ListData<Fans>> getFans(String method, String params, int page, int pageSize) {
        return UserApi.getInstance()
                .getFollowingList(method, params, page, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<Boolean> bindAccount(String token, String userId, String code) {
        return UserApi.getInstance()
                .postResult(token, userId, code)
                .map(new BooleanResultFunc());
    }

    public Observable<ListData<AddMoneyInfo>> getAddMoneyRecords(String method, int page, int pageSize) {
        return UserApi.getInstance()
                .getAddMoneyRecords(method, page, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<BaseDetailData<BindInfo>> bindThirdParty(String token, String userId, String code) {
        // Raw response, unchecked here; the caller has to read the result code.
        return UserApi.getInstance()
                .getBindStatus(token, userId, code);
    }

    public Observable<ListData<Consume>> getConsumeRecords(String userId, int type, int page, int pageSize) {
        return UserApi.getInstance()
                .getConsumes(userId, type, page, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<ListData<VoucherBean>> getVouchers(String params) {
        return UserApi.getInstance()
                .getVouchers(params)
                .map(new ListResultFunc());
    }

    public Observable<Boolean> updateProfile(String token, String userId, String code) {
        return UserApi.getInstance()
                .postReceipt(token, userId, code)
                .map(new BooleanResultFunc());
    }

    /**
     * Unlike the UserInfo calls, the whole PayDetailData is kept once the checks pass.
     */
    public Observable<PayDetailData> getPayDetail(String type, String userId) {
        return UserApi.getInstance()
                .getPayDetail(type, userId)
                .map(new io.reactivex.functions.Function<PayDetailData, PayDetailData>() {
                    @Override
                    public PayDetailData apply(PayDetailData detailData) throws Exception {
                        if (detailData == null || detailData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(detailData.getResult().getRetCode())) {
                            throw new ApiException(detailData.getResult().getRetCode(), detailData.getResult().getRetMsg());
                        }
                        // Returned whole so callers can read fields other than the result.
                        return detailData;
                    }
                });
    }

    public Observable<Boolean> submitDetails(String type, String userId, String token, String address, String realName, String code) {
        return UserApi.getInstance()
                .postPaymentInfo(type, userId, token, address, realName, code)
                .map(new BooleanResultFunc());
    }

    public Observable<Boolean> toggleSubscription(String type, String userId) {
        return UserApi.getInstance()
                .postCancel(type, userId)
                .map(new BooleanResultFunc());
    }

    public Observable<ListData<MoneyData>> getMoneyDetails(String type, String userId, String token) {
        return UserApi.getInstance()
                .getMoneyData(type, userId, token)
                .map(new ListResultFunc());
    }

    public Observable<Boolean> verifyCode(String type, String code) {
        return UserApi.getInstance()
                .postSignIn(type, code)
                .map(new BooleanResultFunc());
    }

    public Observable<Boolean> unbindAccount(String type, String userId) {
        return UserApi.getInstance()
                .postAction(type, userId)
                .map(new BooleanResultFunc());
    }

    public Observable<ListData<Consume>> getPaymentRecords(String type, String userId, int page, int pageSize) {
        return UserApi.getInstance()
                .getConsumeList(type, userId, page, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<ListData<Fans>> getFollowers(String type, String userId, int page, int pageSize) {
        return UserApi.getInstance()
                .getFansList(type, userId, page, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<ListData<SignedGift>> getSignedGifts(String userId, String signStr) {
        return UserApi.getInstance()
                .getSignedGifts(userId, signStr)
                .map(new ListResultFunc());
    }

    public Observable<BaseDetailData<BindInfo>> getBindInfoByToken(String userId) {
        // Raw response with no retCode check, same as getBindInfo.
        return UserApi.getInstance()
                .getBindDetail(userId);
    }

    public Observable<InviteCodeMsg> bindInviteCode(String type, String code) {
        // Detail calls add only DetailResultFunc; no checks of their own.
        return UserApi.getInstance()
                .getInviteCodeDetail(type, code)
                .map(new DetailResultFunc());
    }

    public Observable<SignRule> getSignRule(String type) {
        return UserApi.getInstance()
                .getSignRule(type)
                .map(new DetailResultFunc());
    }

    public Observable<BaseListData> getNotices(String type, int page, int pageSize) {
        // Returns BaseListData untyped and unchecked; paging and error handling are left to the
        // caller.
        return UserApi.getInstance()
                .getTypeList(type, page, pageSize);
    }

    public Observable<InviteCodeMsg> getInviteCode(String type) {
        return UserApi.getInstance()
                .getInviteCode(type)
                .map(new DetailResultFunc());
    }

    public Observable<InviteData> getInviteData(String type) {
        return UserApi.getInstance()
                .getInviteData(type)
                .map(new DetailResultFunc());
    }

    /**
     * Returns the whole UserUpdata after the shared null and retCode checks; updateSignature,
     * updateSettings and updateBirthday repeat this logic.
     */
    public Observable<UserUpdata> updateAvatar(String userId, String newAvatar) {
        return UserApi.getInstance()
                .updateUserField(userId, newAvatar)
                .map(new io.reactivex.functions.Function<UserUpdata, UserUpdata>() {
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
     * Same checks and result as updateAvatar, over updateProfile.
     */
    public Observable<UserUpdata> updateSignature(String userId, String newSignature) {
        return UserApi.getInstance()
                .updateProfile(userId, newSignature)
                .map(new io.reactivex.functions.Function<UserUpdata, UserUpdata>() {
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
     * Same checks and result as updateAvatar, over uploadAvatar.
     */
    public Observable<UserUpdata> updateSettings(String type, String params) {
        return UserApi.getInstance()
                .uploadAvatar(type, params)
                .map(new io.reactivex.functions.Function<UserUpdata, UserUpdata>() {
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

    public Observable<ListData<Prop>> getPropData(String type, int page, int pageSize) {
        return UserApi.getInstance()
                .getProps(type, page, pageSize)
                .map(new ListResultFunc());
    }

    public Observable<ListData<CostInfo>> getCostRecords(String userId, int page, int pageSize) {
        return UserApi.getInstance()
                .getCostInfos(userId, page, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * Same checks and result as updateAvatar, over updateUserInfo.
     */
    public Observable<UserUpdata> updateBirthday(String userId, String newBirthday) {
        return UserApi.getInstance()
                .updateUserInfo(userId, newBirthday)
                .map(new io.reactivex.functions.Function<UserUpdata, UserUpdata>() {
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

    public Observable<Boolean> changeMobile(String type, String userId, String params) {
        return UserApi.getInstance()
                .payByType(type, userId, params)
                .map(new BooleanResultFunc());
    }

    public Observable<Boolean> unfollowUser(String type, String userId) {
        return UserApi.getInstance()
                .postUserAction(type, userId)
                .map(new BooleanResultFunc());
    }

    public Observable<ListData<RemindInfo>> getReminders(String type, int page, int pageSize) {
        return UserApi.getInstance()
                .getRemindInfos(type, page, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * The whole OrderInfoData is returned after the shared checks, so callers get every order
     * field.
     */
    public Observable<OrderInfoData> createOrder(String type, String userId, String address, String realName, String code, String realCode) {
        return UserApi.getInstance()
                .getOrderInfo(type, userId, address, realName, code, realCode)
                .map(new io.reactivex.functions.Function<OrderInfoData, OrderInfoData>() {
                    @Override
                    public OrderInfoData apply(OrderInfoData orderInfoData) throws Exception {
                        if (orderInfoData == null || orderInfoData.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(orderInfoData.getResult().getRetCode())) {
                            throw new ApiException(orderInfoData.getResult().getRetCode(), orderInfoData.getResult().getRetMsg());
                        }
                        return orderInfoData;
                    }
                });
    }

    /**
     * The checks run on the full UserUpdata, but only its UnReadCount is passed on.
     */
    public Observable<UnReadCount> getUnreadCount(String userId) {
        return UserApi.getInstance()
                .getUpdateData(userId)
                .map(new io.reactivex.functions.Function<UserUpdata, UnReadCount>() {
                    @Override
                    public UnReadCount apply(UserUpdata result) throws Exception {
                        if (result == null || result.getResult() == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        if (!"1".equals(result.getResult().getRetCode())) {
                            throw new ApiException(result.getResult().getRetCode(), result.getResult().getRetMsg());
                        }
                        // Not null-checked; a success response without a count yields null.
                        return result.getUnReadCount();
                    }
                });
    }

    public Observable<ListData<EarningsInfo>> getEarnings(String type, int page, int pageSize) {
        return UserApi.getInstance()
                .getEarnings(type, page, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * Same checks as login, over getUserInfo; only the UserInfo part is kept.
     */
    public Observable<UserInfo> getUserInfo(String userId) {
        return UserApi.getInstance()
                .getUserInfo(userId)
                .map(new io.reactivex.functions.Function<UserDetailData, UserInfo>() {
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

    public Observable<Boolean> submitFullDetails(String token, String userId, String address, String realName,
                                          String code, String signStr, String type) {
        return UserApi.getInstance()
                .postAccountInfo(token, userId, address, realName, code, signStr, type)
                .map(new BooleanResultFunc());
    }

    public Observable<ListData<BookReadRecord>> getReadRecords(String type, int page, int pageSize) {
        return UserApi.getInstance()
                .getReadRecords(type, page, pageSize)
                .map(new ListResultFunc());
    }

    /**
     * Class initialization makes this instance exactly once.
     */
    private static class SingletonHolder {
        private static final UserRepository INSTANCE = new UserRepository();
    }
}
