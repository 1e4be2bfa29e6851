/*
 * In setUp, agent 1003 places a real order through HttpRequest.post to doBuy, and the returned id
 * is kept in orderId. Each test opens OrderDetailActivity for that order through detail, which
 * waits until both goods lines are drawn. afterSale goes from one line's after-sales button to
 * ReturnGoodsActivity, checks its form errors in order and submits. Reopening the detail
 * afterwards shows each line's new status through lineButton.
 */
package com.quabevia.gpyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.quabevia.gpyj.ui.my.OrderDetailActivity;
import com.quabevia.gpyj.ui.my.ReturnGoodsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Order detail, and return or exchange of one goods line. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    /**
     * orderId stays null until the doBuy reply sets it in onSuccess, and detail reads it from
     * there.
     */
    private String orderId;

    /** Agent 1003 buys two goods lines from stock, so the order is paid (waiting to ship) at once. */
    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        Screens.login("1003");
        HttpEncryptRequestParams p = new HttpEncryptRequestParams();
        // Two goods lines of one item each are bought; detail later expects exactly two line
        // views.
        p.put("ordersType", "1");
        p.put("userAddressId", "4");
        p.put("useIncomeBalance", "0");
        p.put("useStockBalance", "1");
        // The keys are unquoted, which org.json's tokener accepts when it parses names.
        p.put("buyGoodsInfoList", new JSONArray("[{gid:\"4\",buyNum:\"1\"},{gid:\"3\",buyNum:\"1\"}]"));
        p.put("remark", "tests-3");
        HttpRequest.post("https://api.shop.example/shop-api/api/orders/doBuy", p, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject o) {
                // The id is read from the reply's data object. onFailure leaves orderId null, so
                // the wait below fails setUp.
                orderId = o.optJSONObject("data").optString("orderId");
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(Screens.waitFor(() -> orderId != null));
    }

    private ActivityController<OrderDetailActivity> detail() {
        // Every call builds a new activity, so line statuses are loaded fresh after each
        // after-sales request.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra(OrderDetailActivity.EXTRA_ORDERID, orderId);
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, in).setup();
        LinearLayout lines = c.get().findViewById(R.id.item_container);
        // The line views are added only once the detail reply arrives, so the test waits for both
        // before it returns.
        assertTrue(Screens.waitFor(() -> lines.getChildCount() == 2));
        return c;
    }

    private static String lineButton(Activity a, int i) {
        View b = ((LinearLayout) a.findViewById(R.id.item_container)).getChildAt(i).findViewById(R.id.to_return);
        // A hidden button gives an empty string, which callers can tell apart from any label.
        return b.getVisibility() == View.VISIBLE ? ((TextView) b).getText().toString() : "";
    }

    /** Opens the after-sales screen of line i from the detail and sends a request of the given kind. */
    private void afterSale(int line, int kind, String reason) {
        OrderDetailActivity d = detail().get();
        Screens.tap(((LinearLayout) d.findViewById(R.id.item_container)).getChildAt(line).findViewById(R.id.to_return));
        // The intent is read straight after the tap with no wait, so the detail must start the
        // after-sales screen synchronously.
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(ReturnGoodsActivity.class.getName(), next.getComponent().getClassName());
        Activity r = Robolectric.buildActivity(ReturnGoodsActivity.class, next).setup().get();
        assertTrue(Screens.texts(r.getWindow().getDecorView()).contains(line == 0 ? "氨基酸洁面乳" : "清透防晒喷雾"));

        // Validation runs in this order: no service type, then a type but no reason, then a full
        // request that brings the confirmation dialog.
        Screens.tap(r.findViewById(R.id.to_submit));
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        // kind is the view id of the service choice, R.id.refund or R.id.renew in the test below.
        Screens.tap(r.findViewById(kind));
        Screens.tap(r.findViewById(R.id.to_submit));
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());
        ((TextView) r.findViewById(R.id.reason)).setText(reason);
        Screens.tap(r.findViewById(R.id.to_submit));
        assertTrue(Screens.waitFor(() -> MySteps.dialog().contains("我们已经收到您的申请，会尽快为您处理。")));
        MySteps.dialogButton(R.id.confirm);
        assertTrue(r.isFinishing());
    }

    /** The detail shows the order; a return marks its line refunding, an exchange the other line exchanging. */
    @Test
    public void returnOrExchangeOneLine() {
        OrderDetailActivity d = detail().get();
        String shown = Screens.texts(d.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("待发货") && shown.contains(orderId) && shown.contains("张大力")
                && shown.contains("tests-3"));
        assertEquals("申请售后", lineButton(d, 0));

        afterSale(0, R.id.refund, "不想要了");
        d = detail().get();
        assertEquals("退款中", lineButton(d, 0));
        assertEquals("申请售后", lineButton(d, 1));
        // a line in after-sales only shows its status: tapping it opens nothing
        Screens.tap(((LinearLayout) d.findViewById(R.id.item_container)).getChildAt(0).findViewById(R.id.to_return));
        // Nothing was started, so the queue of started intents stays empty and returns null.
        assertNull(shadowOf(d).getNextStartedActivity());

        afterSale(1, R.id.renew, "颜色不对");
        d = detail().get();
        // The first line keeps its refunding status after the second line's exchange request.
        assertEquals("退款中", lineButton(d, 0));
        assertEquals("换货中", lineButton(d, 1));
    }
}
