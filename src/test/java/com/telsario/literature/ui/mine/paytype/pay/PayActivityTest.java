/*
 * Robolectric tests of PayActivity's WeChat and Alipay recharge. Each test logs in a fresh user;
 * open and click idle the main looper after setup or a click. answerWechatPay writes a PayResp
 * into a Bundle, sends it to WXPayEntryActivity with the SDK's MMessageActV2.send, and opens that
 * activity with the Intent started. Results are read from the server's unpaid-order list through
 * MineTests.get, from UserManager, from the latest dialog's tvTitle and from toasts.
 */
package com.telsario.literature.ui.mine.paytype.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telsario.ibook.wxapi.WXPayEntryActivity;
import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.TestSupport;
import com.telsario.literature.stub.TestBilling;
import com.telsario.literature.ui.home.MainActivity;
import com.telsario.literature.ui.mine.MineTests;
import com.telsario.literature.ui.mine.login.LoginActivity;
import com.telsario.literature.ui.mine.paytype.pay.payfragment.PayFragment;
import com.telsario.literature.utils.manager.UserManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Kept from setUp for queries of this user's orders on the server.
     */
    private String userName;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
        userName = TestSupport.login("pay-" + System.nanoTime());
    }

    private static PayActivity open() {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(PayActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The WeChat app's answer to a payment, as the SDK's Intent extras to WXPayEntryActivity. */
    private static void answerWechatPay(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.telsario.ibook";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Clearing earlier Intents makes getNextStartedActivity return the one that send starts.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null if no dialog has been shown; otherwise the tvTitle text of the latest dialog,
     * whether or not it is still showing.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * By default both pay rows are shown, WeChat is checked, four amounts are listed and the
     * first-recharge banner mentions 300.
     */
    @Test
    public void listsPayTypesAndAmountsWithTheFirstRechargeBonus() {
        PayActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPayWechat).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPayZfb).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbPayWechat)).isChecked());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvCostRecord)).getAdapter().getItemCount());
        TextView first = activity.findViewById(R.id.tvPayFirst);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertTrue(first.getText().toString().contains("300"));
    }

    @Test
    public void alipayCreatesTheOrderAndTheCancelledAnswerShowsNoDialog() throws Exception {
        PayActivity activity = open();
        click(activity, R.id.rlPayZfb);
        click(activity, R.id.btPay);
        // The 300 ms sleep gives work off the main looper time to finish before the looper is
        // idled.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        // Status=no lists unpaid orders; one with payType alipay shows the order was created.
        String unpaid = MineTests.get("User/Order/List.aspx?UN=" + userName + "&Status=no&pageindex=1&pagesize=10");
        assertTrue(unpaid, unpaid.contains("\"payType\":\"alipay\""));
        assertNull(dialogTitle());
    }

    @Test
    public void aFailedOrEmptyReloadLeavesNoAmountToPayAndSwitchingBackIsSafe() throws Exception {
        PayActivity activity = open();
        // Fragment 0 is used as the WeChat pay fragment.
        PayFragment wechat = (PayFragment) activity.getSupportFragmentManager().getFragments().get(0);
        wechat.showMoneyList(false, null); // what the presenter shows when a reload fails
        // With no amount loaded, tapping pay must create no WeChat order.
        click(activity, R.id.btPay);
        String unpaid = MineTests.get("User/Order/List.aspx?UN=" + userName + "&Status=no&pageindex=1&pagesize=10");
        assertFalse(unpaid, unpaid.contains("\"payType\":\"wechat\""));

        wechat.showMoneyList(true, new ArrayList<>()); // a first-recharge reload with no amounts
        // Switching to Alipay and back after an empty list must still leave WeChat checked.
        click(activity, R.id.rlPayZfb);
        click(activity, R.id.rlPayWechat);
        assertTrue(((CheckBox) activity.findViewById(R.id.cbPayWechat)).isChecked());
    }

    @Test
    public void loggedOutPayOpensLogin() {
        ReaderApplication.isLogin = false;
        PayActivity activity = open();
        // Cleared so that the next Intent read is the one the pay tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(activity, R.id.btPay);

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatPaidAnswerRefreshesTheBalanceAndShowsSuccess() throws Exception {
        // Home is started and paused so that resuming it later shows the new balance in its first
        // entry.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause();
        PayActivity activity = open();
        click(activity, R.id.btPay);
        // The order is marked paid on the server before the OK reply, so the refresh reads a
        // balance of 600 and the first-recharge banner is hidden.
        TestBilling.payOrders(TestSupport.server(), userName);
        answerWechatPay(BaseResp.ErrCode.ERR_OK);

        assertEquals(600, UserManager.getInstance().getUserInfo().userFee);
        assertEquals("充值成功", dialogTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.tvPayFirst).getVisibility());
        String entry = ((TextView) ((ViewGroup) home.resume().get().findViewById(R.id.llEntries)).getChildAt(0)).getText().toString();
        assertTrue(entry, entry.contains("600书币"));
    }

    @Test
    public void wechatFailedAnswerShowsTheFailDialog() {
        open();
        // An ERR_COMM reply gives the 充值失败 dialog.
        answerWechatPay(BaseResp.ErrCode.ERR_COMM);

        assertEquals("充值失败", dialogTitle());
    }
}
