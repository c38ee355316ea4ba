package com.telsario.literature.ui.mine.payrecord;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import com.telsario.literature.R;
import com.telsario.literature.TestSupport;
import com.telsario.literature.stub.TestBilling;
import com.telsario.literature.model.facade.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayRecordActivityTest {

    @Test
    public void listsTheUsersOrdersAndLoadsTheSecondPage() {
        TestSupport.server();
        TestSupport.syncRx();
        String userName = TestSupport.login("records-" + System.nanoTime());
        for (int i = 0; i < 12; i++) {
            UserRepository.getInstance().createOrder(userName, "11", "wechat", "充值", "6", "3333").blockingFirst();
        }
        TestBilling.payOrders(TestSupport.server(), userName);

        PayRecordActivity activity = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = activity.findViewById(R.id.rv);
        assertEquals(10, rv.getAdapter().getItemCount());

        NestedScrollView nsv = activity.findViewById(R.id.nsv);
        nsv.scrollTo(0, nsv.getChildAt(0).getHeight());
        ShadowLooper.idleMainLooper();
        assertEquals(12, rv.getAdapter().getItemCount());
    }
}
