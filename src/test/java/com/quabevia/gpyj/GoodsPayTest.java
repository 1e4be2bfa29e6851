/*
 * Robolectric tests of GoodsPayActivity and GoodsPayResultActivity. Each test starts from the
 * shared buyer submitting an order for one goods 1 at 99.00, and the resulting intent opens the
 * pay screen. WeChat and Alipay outcomes come from WXAPIFactory.setTestAnswer and
 * PayTask.setTestResultStatus, which tearDown resets. payAndWait taps pay, waits for the result
 * screen, checks that the order id is passed through and that the pay screen finishes.
 */
package com.quabevia.gpyj;

import static com.quabevia.gpyj.BuyerSteps.*;
import static com.quabevia.gpyj.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.quabevia.gpyj.ui.bag.GoodsPayActivity;
import com.quabevia.gpyj.ui.bag.GoodsPayResultActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.my.OrderDetailActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Pay an order, pay result, and the payment answers. */
@RunWith(RobolectricTestRunner.class)
public class GoodsPayTest {
    private GoodsPayActivity pay;

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        buyer();
        // The order is made through SubmitOrderTest's helpers, and the intent they return is the
        // pay screen's input.
        Intent i = SubmitOrderTest.submit(SubmitOrderTest.open(order("1", "99.00", "1")));
        pay = Robolectric.buildActivity(GoodsPayActivity.class, i).setup().get();
    }

    @After
    public void tearDown() {
        // Resets both answers, so that a test which sets none, such as paymentAnswers, starts with
        // WeChat unanswered and Alipay at status 4000.
        WXAPIFactory.clearTestAnswer();
        PayTask.setTestResultStatus("4000");
    }

    private Intent payAndWait() {
        tap(pay.findViewById(R.id.to_pay));
        // The result screen starts only after the payment answer, so the test waits until an
        // activity start has been recorded; peek leaves it for next() to consume.
        assertTrue(Screens.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null));
        Intent next = shadowOf(pay).peekNextStartedActivity();
        assertEquals(GoodsPayResultActivity.class.getName(), next(pay));
        assertEquals(pay.getIntent().getStringExtra(GoodsPayActivity.EXTRA_ORDERID),
                next.getStringExtra(GoodsPayResultActivity.EXTRA_ORDERID));
        assertTrue(pay.isFinishing());
        return next;
    }

    /** The price to pay; WeChat pay (the default choice) that WeChat completes opens the result. */
    @Test
    public void wechatPayOpensResult() {
        assertEquals("支付订单", text(pay, R.id.title));
        assertEquals("¥ 99.00", text(pay, R.id.pay_price));
        // A WeChat answer with code 0 is enough for the result screen to open.
        WXAPIFactory.setTestAnswer(0, null, null, null);
        payAndWait();
    }

    /** The result screen keeps back, goes to the order detail of the paid order, or home. */
    @Test
    public void resultToOrderDetailOrHome() {
        // Alipay status 9000 opens the result screen, as WeChat code 0 does.
        PayTask.setTestResultStatus("9000");
        tap(pay.findViewById(R.id.choose_ali));
        Intent result = payAndWait();
        GoodsPayResultActivity r = Robolectric.buildActivity(GoodsPayResultActivity.class, result).setup().get();
        // Back on the result screen does not finish it.
        r.onBackPressed();
        assertFalse(r.isFinishing());
        tap(r.findViewById(R.id.to_order));
        // peek keeps the detail intent, which then opens OrderDetailActivity; its order number
        // must equal the paid order's id.
        Intent detail = shadowOf(r).peekNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next(r));
        assertTrue(r.isFinishing());
        String orderId = result.getStringExtra(GoodsPayResultActivity.EXTRA_ORDERID);
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        assertTrue(Screens.waitFor(() -> orderId.equals(text(d, R.id.order_no))));

        // to_tab is set to 3 first, so the check after to_home shows that the tap itself sets it
        // to 1.
        MainActivity.to_tab = 3;
        r = Robolectric.buildActivity(GoodsPayResultActivity.class, result).setup().get();
        tap(r.findViewById(R.id.to_home));
        assertEquals(MainActivity.class.getName(), next(r));
        assertEquals(1, MainActivity.to_tab);
        assertTrue(r.isFinishing());
    }

    /** Unpaid (the stand-ins' default) shows the code's message, cancel shows nothing; both stay. */
    @Test
    public void paymentAnswers() {
        // The WeChat error and the Alipay error each add one toast; cancel (code -2) and Alipay
        // status 6001 add none, as the final count of toasts + 2 checks.
        int toasts = ShadowToast.shownToastCount();
        tap(pay.findViewById(R.id.to_pay));
        assertTrue(Screens.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1));
        assertEquals("支付发生错误，请重试。", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.setTestAnswer(-2, null, null, null);
        tap(pay.findViewById(R.id.to_pay));
        // Cancel can be seen only as a log line under the tag "==".
        assertTrue(Screens.waitFor(() -> ShadowLog.getLogsForTag("==").stream().anyMatch(l -> "支付取消".equals(l.msg))));

        tap(pay.findViewById(R.id.choose_ali));
        // The radio icon is child 2 of the Alipay row.
        assertEquals(R.drawable.radio_checked, image(((ViewGroup) pay.findViewById(R.id.choose_ali)).getChildAt(2)));
        tap(pay.findViewById(R.id.to_pay));
        assertTrue(Screens.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2));
        assertEquals("支付发生错误，请重试。", ShadowToast.getTextOfLatestToast());

        PayTask.setTestResultStatus("6001");
        tap(pay.findViewById(R.id.to_pay));
        assertTrue(Screens.waitFor(() -> ShadowLog.getLogsForTag("pay result").stream()
                .anyMatch(l -> "resultStatus : 6001".equals(l.msg))));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // None of these answers starts a screen or finishes the pay screen.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }
}
