package com.telsario.literature.model.facade;

import b.a.i_2;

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

    public i_2<UserInfo> login(String method, String params) {
        // The inline functions in this class share one rule: a null body or null result becomes
        // ApiException "9999", any retCode other than "1" becomes ApiException with the server's
        // code and message, and only then is a payload returned.
        return UserApi.getInstance()
                .getUserDetail(method, params)
                .b(new b.a.d.e_2<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo a(UserDetailData detailData) throws Exception {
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
    public i_2<UserInfo> registerUser(String params, String token, String method, String extra) {
        return UserApi.getInstance()
                .getUserDetailWithExtra(params, token, method, extra)
                .b(new b.a.d.e_2<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo a(UserDetailData detailData) throws Exception {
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
    public i_2<UserInfo> fetchUser(String userId) {
        return UserApi.getInstance()
                .getUserDetailById(userId)
                .b(new b.a.d.e_2<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo a(UserDetailData detailData) throws Exception {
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
    public i_2<ListData<PayTypeInfo>> getPayTypes() {
        return UserApi.getInstance()
                .getPayTypes()
                .b(new ListResultFunc());
    }

    /**
     * Boolean calls rely on BooleanResultFunc alone for turning the response into a result.
     */
    public i_2<Boolean> resetPassword(String params, String token) {
        return UserApi.getInstance()
                .updateBindInfo(params, token)
                .b(new BooleanResultFunc());
    }

    /**
     * Returns the raw response with no retCode check; callers must inspect the result themselves.
     */
    public i_2<BaseDetailData<BindInfo>> getBindInfo(String params) {
        return UserApi.getInstance()
                .getBindInfo(params);
    }

    public i_2<ListData<Fans>> getFans(String method, String params, int page, int pageSize) {
        return UserApi.getInstance()
                .getFans(method, params, page, pageSize)
                .b(new ListResultFunc());
    }

    public i_2<Boolean> bindAccount(String token, String userId, String code) {
        return UserApi.getInstance()
                .postResult(token, userId, code)
                .b(new BooleanResultFunc());
    }

    public i_2<ListData<AddMoneyInfo>> getAddMoneyRecords(String method, int page, int pageSize) {
        return UserApi.getInstance()
                .getAddMoneyRecords(method, page, pageSize)
                .b(new ListResultFunc());
    }

    public i_2<BaseDetailData<BindInfo>> bindThirdParty(String token, String userId, String code) {
        // Raw response, unchecked here; the caller has to read the result code.
        return UserApi.getInstance()
                .getBindStatus(token, userId, code);
    }

    public i_2<ListData<Consume>> getConsumeRecords(String userId, int type, int page, int pageSize) {
        return UserApi.getInstance()
                .getConsumes(userId, type, page, pageSize)
                .b(new ListResultFunc());
    }

    public i_2<ListData<VoucherBean>> getVouchers(String params) {
        return UserApi.getInstance()
                .getVouchers(params)
                .b(new ListResultFunc());
    }

    public i_2<Boolean> updateProfile(String token, String userId, String code) {
        return UserApi.getInstance()
                .postReceipt(token, userId, code)
                .b(new BooleanResultFunc());
    }

    /**
     * Unlike the UserInfo calls, the whole PayDetailData is kept once the checks pass.
     */
    public i_2<PayDetailData> getPayDetail(String type, String userId) {
        return UserApi.getInstance()
                .getPayDetailById(type, userId)
                .b(new b.a.d.e_2<PayDetailData, PayDetailData>() {
                    @Override
                    public PayDetailData a(PayDetailData detailData) throws Exception {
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

    public i_2<Boolean> submitDetails(String type, String userId, String token, String address, String realName, String code) {
        return UserApi.getInstance()
                .postPaymentInfo(type, userId, token, address, realName, code)
                .b(new BooleanResultFunc());
    }

    public i_2<Boolean> toggleSubscription(String type, String userId) {
        return UserApi.getInstance()
                .postCancel(type, userId)
                .b(new BooleanResultFunc());
    }

    public i_2<ListData<MoneyData>> getMoneyDetails(String type, String userId, String token) {
        return UserApi.getInstance()
                .getMoneyData(type, userId, token)
                .b(new ListResultFunc());
    }

    public i_2<Boolean> verifyCode(String type, String code) {
        return UserApi.getInstance()
                .postSignIn(type, code)
                .b(new BooleanResultFunc());
    }

    public i_2<Boolean> unbindAccount(String type, String userId) {
        return UserApi.getInstance()
                .postAction(type, userId)
                .b(new BooleanResultFunc());
    }

    public i_2<ListData<Consume>> getPaymentRecords(String type, String userId, int page, int pageSize) {
        return UserApi.getInstance()
                .getConsumeList(type, userId, page, pageSize)
                .b(new ListResultFunc());
    }

    public i_2<ListData<Fans>> getFollowers(String type, String userId, int page, int pageSize) {
        return UserApi.getInstance()
                .getFansList(type, userId, page, pageSize)
                .b(new ListResultFunc());
    }

    public i_2<ListData<SignedGift>> getSignedGifts(String userId, String signStr) {
        return UserApi.getInstance()
                .getSignedGifts(userId, signStr)
                .b(new ListResultFunc());
    }

    public i_2<BaseDetailData<BindInfo>> getBindInfoByToken(String userId) {
        // Raw response with no retCode check, same as getBindInfo.
        return UserApi.getInstance()
                .getBindDetail(userId);
    }

    public i_2<InviteCodeMsg> bindInviteCode(String type, String code) {
        // Detail calls add only DetailResultFunc; no checks of their own.
        return UserApi.getInstance()
                .getInviteCodeDetail(type, code)
                .b(new DetailResultFunc());
    }

    public i_2<SignRule> getSignRule(String type) {
        return UserApi.getInstance()
                .getSignRule(type)
                .b(new DetailResultFunc());
    }

    public i_2<BaseListData> getNotices(String type, int page, int pageSize) {
        // Returns BaseListData untyped and unchecked; paging and error handling are left to the
        // caller.
        return UserApi.getInstance()
                .getTypeList(type, page, pageSize);
    }

    public i_2<InviteCodeMsg> getInviteCode(String type) {
        return UserApi.getInstance()
                .getInviteCode(type)
                .b(new DetailResultFunc());
    }

    public i_2<InviteData> getInviteData(String type) {
        return UserApi.getInstance()
                .getInviteData(type)
                .b(new DetailResultFunc());
    }

    /**
     * Returns the whole UserUpdata after the shared null and retCode checks; updateSignature,
     * updateSettings and updateBirthday repeat this logic.
     */
    public i_2<UserUpdata> updateAvatar(String userId, String newAvatar) {
        return UserApi.getInstance()
                .updateUserField(userId, newAvatar)
                .b(new b.a.d.e_2<UserUpdata, UserUpdata>() {
                    @Override
                    public UserUpdata a(UserUpdata result) throws Exception {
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
    public i_2<UserUpdata> updateSignature(String userId, String newSignature) {
        return UserApi.getInstance()
                .updateProfile(userId, newSignature)
                .b(new b.a.d.e_2<UserUpdata, UserUpdata>() {
                    @Override
                    public UserUpdata a(UserUpdata result) throws Exception {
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
    public i_2<UserUpdata> updateSettings(String type, String params) {
        return UserApi.getInstance()
                .uploadAvatar(type, params)
                .b(new b.a.d.e_2<UserUpdata, UserUpdata>() {
                    @Override
                    public UserUpdata a(UserUpdata result) throws Exception {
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

    public i_2<ListData<Prop>> getPropData(String type, int page, int pageSize) {
        return UserApi.getInstance()
                .getProps(type, page, pageSize)
                .b(new ListResultFunc());
    }

    public i_2<ListData<CostInfo>> getCostRecords(String userId, int page, int pageSize) {
        return UserApi.getInstance()
                .getCostInfos(userId, page, pageSize)
                .b(new ListResultFunc());
    }

    /**
     * Same checks and result as updateAvatar, over updateUserInfo.
     */
    public i_2<UserUpdata> updateBirthday(String userId, String newBirthday) {
        return UserApi.getInstance()
                .updateUserInfo(userId, newBirthday)
                .b(new b.a.d.e_2<UserUpdata, UserUpdata>() {
                    @Override
                    public UserUpdata a(UserUpdata result) throws Exception {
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

    public i_2<Boolean> changeMobile(String type, String userId, String params) {
        return UserApi.getInstance()
                .payByType(type, userId, params)
                .b(new BooleanResultFunc());
    }

    public i_2<Boolean> unfollowUser(String type, String userId) {
        return UserApi.getInstance()
                .postUnfollow(type, userId)
                .b(new BooleanResultFunc());
    }

    public i_2<ListData<RemindInfo>> getReminders(String type, int page, int pageSize) {
        return UserApi.getInstance()
                .getRemindInfos(type, page, pageSize)
                .b(new ListResultFunc());
    }

    /**
     * The whole OrderInfoData is returned after the shared checks, so callers get every order
     * field.
     */
    public i_2<OrderInfoData> createOrder(String type, String userId, String address, String realName, String code, String realCode) {
        return UserApi.getInstance()
                .createOrder(type, userId, address, realName, code, realCode)
                .b(new b.a.d.e_2<OrderInfoData, OrderInfoData>() {
                    @Override
                    public OrderInfoData a(OrderInfoData orderInfoData) throws Exception {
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
    public i_2<UnReadCount> getUnreadCount(String userId) {
        return UserApi.getInstance()
                .getUpdateData(userId)
                .b(new b.a.d.e_2<UserUpdata, UnReadCount>() {
                    @Override
                    public UnReadCount a(UserUpdata result) throws Exception {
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

    public i_2<ListData<EarningsInfo>> getEarnings(String type, int page, int pageSize) {
        return UserApi.getInstance()
                .getEarnings(type, page, pageSize)
                .b(new ListResultFunc());
    }

    /**
     * Same checks as login, over getUserInfo; only the UserInfo part is kept.
     */
    public i_2<UserInfo> getUserInfo(String userId) {
        return UserApi.getInstance()
                .getUserInfo(userId)
                .b(new b.a.d.e_2<UserDetailData, UserInfo>() {
                    @Override
                    public UserInfo a(UserDetailData detailData) throws Exception {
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

    public i_2<Boolean> submitFullDetails(String token, String userId, String address, String realName,
                                          String code, String signStr, String type) {
        return UserApi.getInstance()
                .postAccountInfo(token, userId, address, realName, code, signStr, type)
                .b(new BooleanResultFunc());
    }

    public i_2<ListData<BookReadRecord>> getReadRecords(String type, int page, int pageSize) {
        return UserApi.getInstance()
                .getReadRecords(type, page, pageSize)
                .b(new ListResultFunc());
    }

    /**
     * Class initialization makes this instance exactly once.
     */
    private static class SingletonHolder {
        private static final UserRepository INSTANCE = new UserRepository();
    }
}
