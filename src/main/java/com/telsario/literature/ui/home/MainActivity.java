/*
 * Builds the home screen in code. initView adds one Button per entry screen to llEntries in the
 * order of its calls, then opens any advert passed in through launch. loadData asks
 * ModelDataLoader for the home template page and appends each block's items to llBlocks as
 * tappable rows. The login button's label is the only part refreshed later, in onResume, from the
 * logged-in user. No presenter is used.
 */
package com.telsario.literature.ui.home;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.RecommendBooks;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.ui.bookdetail.BookDetailActivity;
import com.telsario.literature.ui.mine.getwelfare.WelfareActivity;
import com.telsario.literature.ui.mine.login.LoginActivity;
import com.telsario.literature.ui.mine.payrecord.PayRecordActivity;
import com.telsario.literature.ui.mine.paytype.pay.PayActivity;
import com.telsario.literature.ui.mine.readed.ReadeActivity;
import com.telsario.literature.ui.mine.setting.SettingActivity;
import com.telsario.literature.ui.read.ReadActivity;
import com.telsario.literature.ui.search.SearchActivity;
import com.telsario.literature.utils.manager.AdManager;
import com.telsario.literature.utils.manager.ModelDataLoader;
import com.telsario.literature.utils.manager.UserManager;

import java.util.Collections;
import java.util.List;

/**
 * Home: the entries to the other screens (llEntries, one Button each) above the bookstore's
 * template blocks; an advert handed over by the splash is opened first.
 */
public class MainActivity extends BaseActivity {

    /** PageFlag of the bookstore's template page. */
    public static final int HOME_PAGE = 1;

    protected LinearLayout llEntries;
    private LinearLayout llBlocks;
    private Button btLogin;

    /**
     * The advert goes in as a serializable extra. initView reads it back and hands it to
     * AdManager; it is null when the screen is started without it.
     */
    public static void launch(Context context, Adverts advert) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("advert", advert);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected String getTitleText() {
        return "书城";
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        llEntries = findViewById(R.id.llEntries);
        llBlocks = findViewById(R.id.llBlocks);
        // The call order here is the button order on screen, so the read entry comes before
        // welfare and search.
        addLoginEntry();
        addPayEntries();
        addMineEntries();
        addReadEntry();
        addWelfareEntry();
        addSearchEntry();
        AdManager.openAdvert(this, (Adverts) getIntent().getSerializableExtra("advert"));
    }

    @Override
    public void loadData() {
        // The null argument and the callback go to ModelDataLoader unchanged, and the rows are
        // built only when it calls back.
        new ModelDataLoader().startLoad(HOME_PAGE, null, this::showBlocks);
    }

    /** Book blocks list their books' names, advert blocks their adverts' titles (a tap opens the advert). */
    private void showBlocks(List<ModelClass> blocks) {
        // A null result, or an activity already finishing, ends the callback without touching any
        // views.
        if (blocks == null || isFinishing()) {
            return;
        }
        for (ModelClass block : blocks) {
            if (block.modelData == null || block.modelData.list == null) {
                continue;
            }
            // The header depends only on block type: 0 or 7 gives a book-list header, any other
            // type an advert header. Each row below is chosen by its item's class, whatever the
            // header.
            addText(block.type == 0 || block.type == 7 ? "【书单】" : "【广告】");
            for (Object item : block.modelData.list) {
                if (item instanceof RecommendBooks) {
                    RecommendBooks book = (RecommendBooks) item;
                    addText(book.bookName).setOnClickListener(v -> BookDetailActivity.start(this, book.bookId));
                } else {
                    // Every item that is not a RecommendBooks is cast to Adverts.
                    Adverts advert = (Adverts) item;
                    addText(advert.adTitle).setOnClickListener(v -> AdManager.openAdvert(this, advert));
                }
            }
        }
    }

    /**
     * Appends one padded row to llBlocks and returns it so the caller can attach a click.
     */
    private TextView addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(dp(12), dp(6), dp(12), dp(6));
        llBlocks.addView(view);
        return view;
    }

    /** The login entry; once logged in it shows the user's nickname and balance (refreshed on each return to home). */
    private void addLoginEntry() {
        // Kept in a field because onResume relabels it. A tap opens login whether or not a user is
        // logged in.
        btLogin = new Button(this);
        btLogin.setOnClickListener(v -> LoginActivity.start(this));
        llEntries.addView(btLogin);
    }

    /** The recharge and recharge-record entries. */
    private void addPayEntries() {
        Button btPay = new Button(this);
        btPay.setText(R.string.mine_charge);
        btPay.setOnClickListener(v -> PayActivity.start(this));
        llEntries.addView(btPay);
        Button btPayRecord = new Button(this);
        btPayRecord.setText(R.string.mine_expense_calendar);
        btPayRecord.setOnClickListener(v -> PayRecordActivity.start(this));
        llEntries.addView(btPayRecord);
    }

    /** The reading history and settings entries (settings lead on to the rest of the user's pages). */
    private void addMineEntries() {
        Button btHistory = new Button(this);
        btHistory.setText("阅读历史");
        // The user name is read when the button is tapped, not when it is built.
        btHistory.setOnClickListener(v -> ReadeActivity.start(this, UserManager.getInstance().getUserName()));
        llEntries.addView(btHistory);
        Button btSetting = new Button(this);
        btSetting.setText(R.string.setting);
        btSetting.setOnClickListener(v -> SettingActivity.start(this));
        llEntries.addView(btSetting);
    }

    /** The welfare entry (sign-in, vouchers, invites). */
    private void addWelfareEntry() {
        Button btWelfare = new Button(this);
        btWelfare.setText(R.string.welfare_title);
        btWelfare.setOnClickListener(v -> WelfareActivity.start(this));
        llEntries.addView(btWelfare);
    }

    /** The search entry. */
    private void addSearchEntry() {
        Button btSearch = new Button(this);
        btSearch.setText("搜索");
        btSearch.setOnClickListener(v -> SearchActivity.start(this));
        llEntries.addView(btSearch);
    }

    /** The reading entry: opens the reader at the cover of the bookstore's first book. */
    private void addReadEntry() {
        Button btRead = new Button(this);
        btRead.setText(R.string.read_entry);
        // Each tap loads the home template again and opens the reader for the first RecommendBooks
        // found across the blocks in order. If no block holds a book, the tap does nothing.
        btRead.setOnClickListener(v -> new ModelDataLoader().startLoad(HOME_PAGE, null, blocks -> {
            for (ModelClass block : blocks == null ? Collections.<ModelClass>emptyList() : blocks) {
                for (Object item : block.modelData == null || block.modelData.list == null ? Collections.emptyList() : block.modelData.list) {
                    if (item instanceof RecommendBooks) {
                        ReadActivity.start(this, ((RecommendBooks) item).bookId, "", ((RecommendBooks) item).bookName, false);
                        // Leaves the callback, so only the first book found is opened.
                        return;
                    }
                }
            }
        }));
        llEntries.addView(btRead);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relabelled on every resume so a login or balance change shows on return. When logged in
        // it fills mine_balance with nickname, user fee and ticket fee; otherwise it shows
        // login_title.
        UserInfo user = isLogin() ? getLoginUser() : null;
        btLogin.setText(user == null ? getString(R.string.login_title) : getString(R.string.mine_balance, user.nickName, user.userFee, user.ticketFee));
    }

    @Override
    public BasePresenter getPresenter() {
        // There is no presenter, so BaseActivity gets null.
        return null;
    }
}
