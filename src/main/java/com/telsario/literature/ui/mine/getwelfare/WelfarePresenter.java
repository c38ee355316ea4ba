/*
 * Drives the welfare screen through chained RxJava requests. start fetches keys and then the class
 * list; the type-6 class starts the sign-in gift request, and the type-1 classes start an advert
 * load that walks them one by one. Requests run on the io scheduler, and those that call the view
 * switch to the main thread first, each callback returning early once detachView has cleared the
 * view. loadSignedInfo writes shared fields (activityId, defaultCardId, retroActive, missedSign)
 * that signIn, loadVouchers and the accessors read, so those see null or false until it has
 * succeeded.
 */
package com.telsario.literature.ui.mine.getwelfare;

import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.InviteCodeMsg;
import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.ModelListData;
import com.telsario.literature.model.bean.SignedGift;
import com.telsario.literature.model.bean.SignedInfo;
import com.telsario.literature.model.bean.SignedModel;
import com.telsario.literature.model.bean.VoucherBean;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.model.data.repository.HomeRepository;
import com.telsario.literature.utils.DateUtils;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WelfarePresenter implements WelfareContract.Presenter{
    /**
     * 活动ID
     */
    private String activityId;
    /**
     * 代金券ID
     */
    private String defaultCardId;
    /**
     * 广告列表
     */
    private List<Adverts> adverts;
    /**
     * 签到分类id
     */
    private String giftClassId;
    /**
     * 获取分类时返回的key1
     */
    private String key1;
    /**
     * 获取总的详细信息后那个对应的类
     */
    private List<ModelClass> modelClasses;
    /**
     * 补签
     */
    private boolean retroActive = false;
    /**
     * Set from the sign-in info when it reports missed days; read through hasMissedSign.
     */
    private boolean missedSign = false;

    /**
     * Cleared by detachView. bindInviteCode and loadInviteInfo read the user token from it as they
     * start, so they need an attached view.
     */
    private WelfareContract.View view;

    /**
     * Keeps the view until detachView; no request starts until start is called.
     */
    public WelfarePresenter(WelfareContract.View view){
        this.view = view;
    }


    @Override
    public void start() {
        // Only the key request starts here; the class list, sign-in info and adverts all follow
        // from its result.
        loadKeys();
    }

    /**
     * Sends the code with the view's user token and, on success, hands the code back together with
     * the returned bindTicketFee.
     */
    @Override
    public void bindInviteCode(String inviteCode) {
        // 绑定邀请码
        UserRepository.getInstance()
                .bindInviteCode(view.getUserToken(), inviteCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InviteCodeMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(InviteCodeMsg inviteCodeMsg) {
                        // The view may be detached while the request runs; every callback that
                        // uses it checks this first.
                        if (view == null) {
                            return;
                        }
                        // A null message or an empty fee counts as failure and shows a toast
                        // instead of calling the view.
                        if (inviteCodeMsg != null && !TextUtils.isEmpty(inviteCodeMsg.bindTicketFee)) {
                            view.showBindFee(inviteCode, inviteCodeMsg.bindTicketFee);
                        } else {
                            ToastUtils.showToast(view.getContext(), "绑定邀请码失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        // An ApiException supplies its own error message; any other throwable
                        // falls back to getMessage.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            ToastUtils.showToast(view.getContext(), apiException.getErrorMessage());
                        } else {
                            ToastUtils.showToast(view.getContext(), e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Identifies the user by the stored user name rather than the view token. The emitted Boolean
     * is not inspected: any value leads to onBindSuccess, and only an error leads to
     * onBindFailure.
     */
    @Override
    public void bindSignInTicket(String fee, String ticketId) {
        UserRepository.getInstance()
                .bindSignInTicket( UserManager.getInstance().getUserName(), fee, ticketId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (view == null) {
                            return;
                        }
                        view.onBindSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        view.onBindFailure();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests already in flight still finish, but their callbacks then find a null view and
     * return without touching the screen.
     */
    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Passes defaultCardId, which only loadSignedInfo sets, so before that completes the request
     * goes out with null. A null ListData leaves the view untouched, while an error calls
     * showVouchers with null.
     */
    @Override
    public void loadVouchers() {
        UserRepository.getInstance()
                .getVouchers(defaultCardId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListData<VoucherBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ListData<VoucherBean> data) {
                        if (view == null) {
                            return;
                        }
                        if (data == null) {
                            return;
                        }
                        view.showVouchers(data.list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        view.showVouchers(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Signs in against activityId, taken either from the gift response or from the gift for the
     * day after the signed count. False and an error show the same failure toast; only true
     * reaches onSignSuccess.
     */
    @Override
    public void signIn() {
        UserRepository.getInstance()
                .userSignIn(UserManager.getInstance().getUserName(), activityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (view == null) {
                            return;
                        }
                        if (!success) {
                            ToastUtils.showToast(view.getContext(),"签到失败");
                            return;
                        }
                        view.onSignSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        ToastUtils.showToast(view.getContext(),"签到失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches gifts for giftClassId and reshapes them on the io thread in three maps: summary and
     * seven-day window, day labels, then one gift entry per window day. A null response becomes
     * the error model, which the later maps and onNext pass over.
     */
    @Override
    public void loadSignedInfo() {
        UserRepository.getInstance()
                .getSignedGifts(UserManager.getInstance().getUserName(), giftClassId)
                .subscribeOn(Schedulers.io())
                .map(new Function<ListData<SignedGift>, SignedModel>() {
                    @Override
                    public SignedModel apply(ListData<SignedGift> data) throws Exception {
                        SignedModel model = new SignedModel();
                        if(data!=null)
                        {
                            // Written here on the io thread and read later by signIn, loadVouchers
                            // and the accessors; the third map may overwrite these two.
                            defaultCardId = data.defaultCardId;
                            activityId = data.signInactivityId;
                            // 统计签到信息
                            SignedInfo info = new SignedInfo();
                            //实际上是签到的总天数
                            info.signedDays = data.signInCount;
                            //补签天数
                            info.signatureDays = data.retroActiveCount;
                            info.signInStatus = data.signInStatus;
                            // Both flags are replaced on every successful load, so they describe
                            // only the latest response.
                            retroActive = info.getSignatureDays() > 0;
                            // 是否有漏签
                            missedSign = info.getMissSignDays() > 0;
                            int signedDays = info.getSignedDays();
                            // Chooses a seven-day window around the signed count. If
                            // getDaysOfMonth() returns 30: 29 signed days (above 27) gives 24 to
                            // 30, 10 gives 7 to 13, and 3 (not above 4) gives 1 to 7, so the
                            // window never passes the month's last day.
                            int startDay = signedDays > DateUtils.getDaysOfMonth() - 3
                                    ? DateUtils.getDaysOfMonth() - 6
                                    : signedDays > 4 ? signedDays - 3 : 1;
                            info.startDay = startDay;
                            // Uses the same three conditions as startDay, so both ends always come
                            // from the same branch.
                            int endDay = signedDays > DateUtils.getDaysOfMonth() - 3
                                    ? DateUtils.getDaysOfMonth()
                                    : signedDays > 4 ? signedDays + 3 : 7;
                            info.endDay = endDay;
                            model.info = info;
                            model.signedGiftList = data.list;
                        }else{
                            // A null body becomes a marker model rather than an error, so the
                            // subscriber ends up showing nothing.
                            model= SignedModel.getErrorSignedModel();
                        }
                        return model;
                    }
                })
                .map(new Function<SignedModel, SignedModel>() {
                    @Override
                    public SignedModel apply(SignedModel model) throws Exception {
                        if (model.isErrorSignedModel()) {
                            return model;
                        }
                        List<String> signDayList = new ArrayList<>();
                        // Inclusive of both ends, so a window from 7 to 13 yields seven labels,
                        // each the day number with 天 appended.
                        for (int day = model.info.startDay; day <= model.info.endDay; day++) {
                            signDayList.add(day + "天");
                        }
                        model.signDayList = signDayList;
                        return model;
                    }
                })
                .map(new Function<SignedModel, SignedModel>() {
                    @Override
                    public SignedModel apply(SignedModel model) throws Exception {
                        if (model.isErrorSignedModel()) {
                            return model;
                        }
                        //签到礼品，最正确的
                        List<SignedGift> signedGiftList;
                        // With no gifts the list is left as is: null means showSignedGifts is
                        // skipped, and an empty list is shown as empty.
                        if (model.signedGiftList != null && !model.signedGiftList.isEmpty()) {
                            signedGiftList = model.signedGiftList;
                            int signedDays = model.info.getSignedDays();
                            // Removes, in place, every gift whose day is not in the range from
                            // signedDays exclusive to endDay inclusive. With 10 signed days and a
                            // 7 to 13 window, only gifts for days 11, 12 and 13 stay.
                            for (Iterator<SignedGift> it = signedGiftList.iterator(); it.hasNext();) {
                                SignedGift item = it.next();
                                //把不在范围的礼品全部清除
                                if (item.getDay() > signedDays && item.getDay() <= model.info.endDay) continue;
                                it.remove();
                            }
                            List<SignedGift> tempList = new ArrayList<>();
                            // Builds one entry per window day. The signed-count day gets a new
                            // entry marked as signed; earlier days get new empty entries since
                            // their gifts were removed above; later days take the matching gift
                            // when one remains.
                            for (int day = model.info.startDay; day <= model.info.endDay; day++) {
                                SignedGift giftItem = new SignedGift();
                                Iterator<SignedGift> iterator = signedGiftList.iterator();
                                if (signedDays == day) {
                                    giftItem.isSign = true;
                                    giftItem.day = "" + day;
                                }
                                while (iterator.hasNext()) {
                                    SignedGift signedGift = iterator.next();

                                    //如果未签到记录里有signedDays
                                    if (signedDays == signedGift.getDay()) signedGift.isSign = true;

                                    // A matched gift is taken out so later days scan fewer items;
                                    // if two gifts share a day, only the first one found is used.
                                    if (signedGift.getDay() == day) {
                                        iterator.remove();
                                        giftItem = signedGift;
                                        break;
                                    }
                                }
                                //记录下一次签到对应的活动和代金券
                                if (day == (signedDays + 1) && !TextUtils.isEmpty(giftItem.id)) {
                                    activityId = giftItem.signInActivityId;
                                    defaultCardId = giftItem.cardId;
                                }
                                tempList.add(giftItem);
                            }
                            // The view thus gets exactly endDay - startDay + 1 gift entries, one
                            // per label in signDayList.
                            model.signedGiftList = tempList;
                        }
                        return model;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SignedModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SignedModel model) {
                        if (view == null) {
                            return;
                        }
                        // The error model is dropped here and onError does nothing, so a failed
                        // load leaves the screen as it was.
                        if (!model.isErrorSignedModel()) {
                            // update UI
                            if (model.info != null) {
                                view.showSignedInfo(model.info);
                            }
                            if (model.signDayList != null) {
                                view.showSignDays(model.signDayList);
                            }
                            if (model.signedGiftList != null) {
                                view.showSignedGifts(model.signedGiftList);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads the user token from the view as it starts. An error passes null to showInviteCode
     * instead of showing a toast.
     */
    @Override
    public void loadInviteInfo() {
        UserRepository.getInstance()
                .getInviteCode(view.getUserToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InviteCodeMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(InviteCodeMsg inviteCodeMsg) {
                        if (view == null) {
                            return;
                        }
                        view.showInviteCode(inviteCodeMsg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        view.showInviteCode(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reflects only the most recent successful loadSignedInfo; false before any.
     */
    @Override
    public boolean hasRetroActive() {
        return retroActive;

    }

    @Override
    public boolean hasMissedSign() {
        return missedSign;
    }

    /**
     * May be the response's activity or the next day's gift activity, depending on the third map
     * in loadSignedInfo.
     */
    @Override
    public String getActivityId() {
        return activityId;
    }

    /**
     * Set only when the key response had both key1 and key2 non-empty; null until then.
     */
    @Override
    public String getKey1() {
        return key1;
    }

    /**
     * 加载获取分类所需的key，成功后加载分类
     */
    private void loadKeys(){
        // No main-thread switch follows: the callback only stores key1 and starts the class
        // request. A null Keys, an empty key or an error ends the chain quietly.
        HomeRepository.getInstance()
                .getKeys("11", null)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Keys>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Keys keys) {
                        if(keys!=null){
                            if(!TextUtils.isEmpty(keys.key1)&&!TextUtils.isEmpty(keys.key2)){
                                key1 = keys.key1;
                                loadModelClasses(keys.key1,keys.key2);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 加载分类：type为1的分类用于加载广告，type为6的分类用于加载签到信息
     *
     * @param key1 和 key2 是在获取key的时候返回的
     */
    private void loadModelClasses(String key1, String key2){
        HomeRepository.getInstance()
                .getModelClasses(key1, key2, 1, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ListData<ModelClass>>(){

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ListData<ModelClass> data) {
                        if(data!=null){
                            if(data.list!=null){
                                // Reuses the list when it has entries and creates one otherwise,
                                // so a repeated start does not keep classes from an earlier
                                // response.
                                if(modelClasses!=null && !modelClasses.isEmpty()){
                                    modelClasses.clear();
                                }else {
                                    modelClasses = new ArrayList<>();
                                }
                                for(ModelClass mc:data.list){
                                    if(mc.type==1){
                                        modelClasses.add(mc);
                                    }
                                    // Each type-6 class overwrites giftClassId and starts its own
                                    // loadSignedInfo, so several of them lead to several requests
                                    // writing the same fields.
                                    if(mc.type==6){
                                        giftClassId = String.valueOf(mc.classId);
                                        loadSignedInfo();
                                    }
                                }
                                // Adverts load only when at least one type-1 class exists;
                                // otherwise showAdverts is never called.
                                if(modelClasses!=null && !modelClasses.isEmpty()){
                                    loadAdvertAt(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 依次加载各分类的广告，全部加载完后交给界面显示
     * @param index 当前加载的分类下标
     */
    private void loadAdvertAt(final int index){
        // Loads one class at a time by recursion, appending to adverts. With three classes,
        // indexes 0 and 1 start the next load and yield false; index 2 yields true, so showAdverts
        // runs once with everything gathered. Only the last index switches to AndroidSchedulers.mainThread()
        // before delivering, as the other view callbacks do.
        HomeRepository.getInstance()
                .loadBlockList(modelClasses.get(index).type,
                        modelClasses.get(index).classId + "", modelClasses.get(index).id + "")
                .subscribeOn(Schedulers.io())
                .map(new Function<ModelListData, Boolean>(){

                    @Override
                    public Boolean apply(ModelListData data) throws Exception {
                        if(adverts==null || index==0){
                            // Created anew for the first class, so a repeated start shows each advert once.
                            adverts = new ArrayList<>();
                        }
                        // A null page adds nothing, but the chain still moves on to the next
                        // class.
                        if(data!=null){
                            adverts.addAll(data.list);
                        }
                        // The next load is started from inside this map on the io thread, before
                        // this result is delivered.
                        if(index < modelClasses.size() - 1){
                            loadAdvertAt(index + 1);
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(index == modelClasses.size() - 1 ? AndroidSchedulers.mainThread() : Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                    @Override
                    public void onNext(Boolean finish) {
                        // finish is true only for the last index, which is also the only one
                        // observed on the main thread.
                        if(finish && view!=null){
                            view.showAdverts(adverts);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A failed class is skipped: a middle index moves on to the next one, and
                        // the last index still shows whatever was gathered.
                        if(index >= modelClasses.size() - 1){
                            if(view!=null){
                                view.showAdverts(adverts);
                            }
                        }else {
                            loadAdvertAt(index + 1);
                        }
                    }
                    @Override
                    public void onComplete() {

                    }
                });

    }
}
