/*
 * Fires the splash screen's separate background requests and hands the advert to the view. Each Rx
 * request subscribes on the io scheduler, delivers on the main thread and joins one
 * CompositeDisposable, so detachView both drops the view and cancels whatever is still in flight.
 * The advert load goes through ModelDataLoader instead, outside the disposables, and checks for a
 * dropped view itself. The request methods share no state and need no order between them; only
 * requestAdvert answers the view, while the version data goes to AppSettings and the other results
 * are only logged here.
 */
package com.telsario.literature.ui.loading;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.model.data.repository.HomeRepository;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.model.facade.VersionRepository;
import com.telsario.literature.utils.AppLog;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.ModelDataLoader;
import com.telsario.literature.utils.manager.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The splash's requests: the version check (kept for the next start's update gate, with the
 * client id the server gives), the channels, the user's unread reminders, and the splash advert.
 */
public class LoadingPresenter implements LoadingContract.Presenter {

    /** PageFlag of the template page whose advert block holds the splash advert. */
    public static final int SPLASH_PAGE = 2;

    private LoadingContract.LoadingView view;
    /**
     * Holds every Rx subscription this presenter starts; clear() in detachView disposes them but
     * leaves the container usable if a request is made afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LoadingPresenter(LoadingContract.LoadingView view) {
        this.view = view;
    }

    /**
     * Does nothing; all the work is in the request methods.
     */
    @Override
    public void start() {
    }

    public void requestConfig() {
        UserInfo info = UserManager.getInstance().getUserInfo();
        // The same uuid and timestamp are sent as plain parameters and as the inputs of getSign,
        // so both must come from this one pair.
        String uuid = ToastUtils.getUuid();
        // Milliseconds since the epoch, turned into a string by concatenation.
        String timestamp = "" + System.currentTimeMillis();
        disposables.add(VersionRepository.getInstance()
                .checkVersion(UserManager.getInstance().getMaskedUserName(), info.platForm, info.token, info.unionId, info.openId,
                        ToastUtils.getSign(uuid, timestamp), uuid, timestamp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    AppSettings.getInstance().setVersionData(data);
                    // A clientid of 0 counts as none, so a cid already stored is kept rather than
                    // overwritten with "0".
                    if (data.clientid != 0) {
                        UserManager.getInstance().setCid(data.clientid + "");
                    }
                }, e -> AppLog.e("loading", "version check failed: " + e)));
    }

    /** Fetches the channels; HomeRepository keeps them for the next start. */
    public void requestStartupData() {
        disposables.add(HomeRepository.getInstance().fetchChannels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channels -> AppLog.d("loading", channels.size() + " channels"),
                        e -> AppLog.e("loading", "channels failed: " + e)));
    }

    /** The logged-in user's unread reminders. */
    public void requestMessages() {
        // Logged out: no request is made and nothing joins the disposables.
        if (!ReaderApplication.isLogin) {
            return;
        }
        disposables.add(UserRepository.getInstance().getUnreadCount(UserManager.getInstance().getUserName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> AppLog.d("loading", "unread reminders checked"),
                        e -> AppLog.e("loading", "unread reminders failed: " + e)));
    }

    /** Always answers showAdvert: the first advert of the splash page's advert block, else null. */
    public void requestAdvert() {
        // This load is not tied to the disposables, so its callback may run after detachView; the
        // null check below makes it a no-op then.
        new ModelDataLoader().startLoad(SPLASH_PAGE, null, modelClasses -> {
            if (view == null) {
                return;
            }
            Adverts advert = null;
            if (modelClasses != null) {
                for (ModelClass modelClass : modelClasses) {
                    // The advert == null test keeps the first match: with blocks [type 0, type 1
                    // with list [A, B], type 1 with [C]] the result is A. Only type 1 blocks with
                    // a non-null, non-empty list count.
                    if (advert == null && modelClass.type == 1 && modelClass.modelData != null
                            && modelClass.modelData.list != null && !modelClass.modelData.list.isEmpty()) {
                        // The cast requires the first element of a type 1 block to be an Adverts;
                        // any other element type throws ClassCastException here.
                        advert = (Adverts) modelClass.modelData.list.get(0);
                    }
                }
            }
            // Null when the load returned null or no block matched.
            view.showAdvert(advert);
        });
    }

    @Override
    public void detachView() {
        // With view null the pending advert callback returns early; clear() then cancels the Rx
        // requests.
        view = null;
        disposables.clear();
    }
}
