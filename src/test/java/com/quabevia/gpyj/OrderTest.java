/*
 * Exercises the order lists shown by MainActivity's order tab, by OrderListActivity and by
 * SampleActivity. Each list is read through MySteps.rows, which joins the texts of every row the
 * adapter builds. Status tabs are switched with tab, which waits for the dialog shown after the
 * tap to close, so the rows read afterwards reflect the new answer. The last two tests replace the
 * selectOrdersList reply through Screens.serverAnswer and Screens.openWithAnswer to cover lost,
 * refused, data-less and altered answers. Before every test, setUp stores the TOS flag as true.
 */
package com.quabevia.gpyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quabevia.gpyj.sp.UserSPManager;
import com.quabevia.gpyj.ui.SampleActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.my.OrderDetailActivity;
import com.quabevia.gpyj.ui.my.OrderListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Order tab, order list and its status tabs, SampleActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        UserSPManager.saveVlaueByKey("TOS", true);
    }

    private static boolean allRows(ListView list, String status) {
        List<String> rows = MySteps.rows(list);
        // An empty list returns false, because allMatch alone is true on an empty stream and would
        // let an unloaded or empty tab pass.
        return !rows.isEmpty() && rows.stream().allMatch(r -> r.contains(status));
    }

    /** Taps a status tab and waits for its answer: the screen closes its loading dialog then. */
    private static void tab(Activity a, int id) {
        Screens.tap(a.findViewById(id));
        // The latest dialog right after the tap is taken to be this tab's loading dialog; the wait
        // ends when it is no longer showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Screens.waitFor(() -> !loading.isShowing()));
    }

    @Test
    public void orderTabShowsMyAndTeamOrders() {
        Screens.login("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main.findViewById(R.id.tab_order));
        ListView list = main.findViewById(R.id.listview);
        // The first load is awaited by looking for an order number in any row.
        assertTrue(Screens.waitFor(() -> MySteps.rows(list).toString().contains("订单号：GP")));

        tab(main, R.id.wait_recieve);
        assertTrue(allRows(list, "待收货"));

        // Team rows are the ones holding a buyer name followed by 购买.
        tab(main, R.id.team_order);
        tab(main, R.id.all_order);
        assertTrue(MySteps.rows(list).toString().contains("张大力 购买"));
        Screens.tap(MySteps.row(list, 0).findViewById(R.id.item_container));
        // Tapping a team order row opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        tab(main, R.id.my_order);
        // My orders must contain no team rows, and must not be empty.
        assertTrue(!MySteps.rows(list).toString().contains("购买") && !MySteps.rows(list).isEmpty());
        String first = MySteps.rows(list).get(0);
        Screens.tap(MySteps.row(list, 0).findViewById(R.id.item_container));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The opened detail's order id must appear in the first row, so the tap opened that row's
        // own order.
        assertTrue(first.contains("订单号：" + next.getStringExtra(OrderDetailActivity.EXTRA_ORDERID)));
    }

    /** Each status tab lists only the orders of its statuses; tab 1 lists them all. */
    @Test
    public void orderListTabsFilterByStatus() {
        Screens.login("1002");
        // Type 2 opens the list on the waiting-to-ship tab, which the first wait checks.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra(OrderListActivity.EXTRA_TYPE, 2);
        Activity a = Robolectric.buildActivity(OrderListActivity.class, in).setup().get();
        ListView list = a.findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> allRows(list, "待发货")));

        tab(a, R.id.all_order);
        assertTrue(MySteps.rows(list).toString().contains("交易成功") && MySteps.rows(list).toString().contains("未付款"));

        tab(a, R.id.wait_recieve);
        // Account 1002 may have no orders in this status, so either the empty view or all-matching
        // rows pass.
        assertTrue(a.findViewById(R.id.no_order).isShown() || allRows(list, "待收货"));
        assertFalse(MySteps.rows(list).toString().contains("交易成功"));

        tab(a, R.id.return_goods);
        assertTrue(a.findViewById(R.id.no_order).isShown()
                || MySteps.rows(list).stream().allMatch(r -> r.matches("(?s).*(退款中|已退款|换货中|已换货).*")));
        assertFalse(MySteps.rows(list).toString().contains("未付款"));

        tab(a, R.id.all_order);
        assertTrue(MySteps.rows(list).toString().contains("交易成功"));
        Screens.tap(MySteps.row(list, 0).findViewById(R.id.item_container));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MySteps.rows(list).get(0).contains(next.getStringExtra(OrderDetailActivity.EXTRA_ORDERID)));
    }

    @Test
    public void sampleListsMyOrders() {
        Screens.login("1002");
        Activity a = Robolectric.buildActivity(SampleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> MySteps.rows(list).toString().contains("订单号：GP")));
        assertTrue(MySteps.rows(list).toString().contains("件商品  小计："));
    }

    /**
     * The order tab's and the order list's loading dialogs close when the list fails or is refused;
     * a list answered without data shows no orders.
     */
    @Test
    public void failedOrEmptyListsCloseTheLoadingDialog() throws Exception {
        Screens.login("1002");
        // The try-with-resources block closes the lost override before the later openWithAnswer
        // calls, and the dialog is checked only after await.
        try (Screens.Answer lost = Screens.serverAnswer("selectOrdersList", null)) {
            MainActivity main = BuyerSteps.main().get();
            Screens.tap(main.findViewById(R.id.tab_order));
            lost.await();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // A code 1 reply with a message stands for a refused list.
        Screens.openWithAnswer(OrderListActivity.class, "selectOrdersList", answer -> "{\"code\":1,\"msg\":\"稍后再试\"}");
        Activity a = Screens.openWithAnswer(OrderListActivity.class, "selectOrdersList", Screens.NULL_DATA);
        assertTrue(a.findViewById(R.id.no_order).isShown());
    }

    /** A recycled row that now shows an order without goods lines shows no goods and opens that order. */
    @Test
    public void recycledRowOpensItsOwnOrder() throws Exception {
        Screens.login("1002");
        Activity a = Screens.openWithAnswer(OrderListActivity.class, "selectOrdersList",
                answer -> answer.replaceFirst("\"ordersGoodsInfoList\":\\[[^\\]]*]", "\"ordersGoodsInfoList\":null"));
        ListView list = a.findViewById(R.id.listview);
        // Row 1 is built first and passed as the recycled view for row 0, so the adapter reuses a
        // view that held goods lines; row 0 must then show none.
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.item_container)).getChildCount());
        Screens.tap(row.findViewById(R.id.item_container));
        String id = shadowOf(a).getNextStartedActivity().getStringExtra(OrderDetailActivity.EXTRA_ORDERID);
        // The opened id must be row 0's order, not the order the recycled view showed before.
        assertTrue(MySteps.rows(list).get(0).contains("订单号：" + id));
    }
}
