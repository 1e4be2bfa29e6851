/*
 * Covers SubmitOrderActivity against the stub server: the address block, the amount lines, the
 * hand-off to GoodsPayActivity, and how the stock balance changes what is paid for different
 * logged-in accounts. open waits until both the totals and the address part have arrived, since
 * they come from separate requests, and submit taps submit and returns the pay screen's intent.
 * Orders are built with order and the account chosen with buyer, login or newUser before each
 * open.
 */
package com.quabevia.gpyj;

import static com.quabevia.gpyj.BuyerSteps.*;
import static com.quabevia.gpyj.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.ui.bag.GoodsPayActivity;
import com.quabevia.gpyj.ui.bag.SubmitOrderActivity;
import com.quabevia.gpyj.ui.my.AddressListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** Submit order, and its stock-balance rule by role. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SubmitOrderTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
    }

    /** Opens the screen and waits for the totals (user info and rate price) and the address. */
    static SubmitOrderActivity open(Intent i) {
        SubmitOrderActivity s = Robolectric.buildActivity(SubmitOrderActivity.class, i).setup().get();
        // The wait needs both parts: the amount text filled and, for the address, either a name
        // or, for a user without any address, the add-address button shown.
        assertTrue(Screens.waitFor(() -> text(s, R.id.amount).length() > 0
                && (text(s, R.id.name).length() > 0 || s.findViewById(R.id.to_add_address).isShown())));
        return s;
    }

    /** Submits the order; the intent of the pay screen that follows. */
    static Intent submit(SubmitOrderActivity s) {
        tap(s.findViewById(R.id.to_submit));
        // peekNextStartedActivity leaves the intent queued, so next(s) below can still check which
        // screen was started.
        assertTrue(Screens.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null));
        Intent pay = shadowOf(s).peekNextStartedActivity();
        assertEquals(GoodsPayActivity.class.getName(), next(s));
        return pay;
    }

    /** Default address, a chosen one, totals, doBuy, on to the pay screen. */
    @Test
    public void addressTotalsAndBuy() throws Exception {
        buyer();
        // The arguments read as id, price and count per goods: 99.00 + 89.00 gives the 188.00
        // goods amount, and with nothing taken from stock the amount to pay equals the 188.0 rate
        // price.
        SubmitOrderActivity s = open(order("1", "99.00", "1", "3", "89.00", "1"));
        assertEquals("测试买家", text(s, R.id.name));
        assertEquals("浙江省宁波市鄞州区钱湖路9号", text(s, R.id.address));
        assertEquals("goods 3", text(((ListView) s.findViewById(R.id.listview)).getChildAt(2), R.id.goods_name));
        assertEquals("¥ 188.00", text(s, R.id.goods_amount));
        assertEquals("¥ 188.0", text(s, R.id.rate_price));
        assertEquals("-0.00", text(s, R.id.stock_get));
        assertEquals("¥ 188.0", text(s, R.id.amount));

        pickSecondAddress(s);
        assertEquals("浙江省宁波市鄞州区中山路18号", text(s, R.id.address));

        // The pay screen gets the amount as a string with two decimals, and the order screen
        // finishes once it has handed off.
        assertEquals("188.00", submit(s).getStringExtra(GoodsPayActivity.EXTRA_PAY_PRICE));
        assertTrue(s.isFinishing());
    }

    /** Picks the buyer's second address in the list that the address row opens. */
    private static void pickSecondAddress(SubmitOrderActivity s) {
        tap(s.findViewById(R.id.to_select_address));
        // The for-result record keeps the intent, so the list's result can later be delivered back
        // to this screen with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(AddressListActivity.class.getName(), next(s));
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick.intent).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> rowCount(lv) == 2));
        // Position 1 is the second row; the list then sets a result that the test passes back to
        // the order screen by hand, because the two screens are built separately.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals(SubmitOrderActivity.class.getName(), next(list));
        shadowOf(s).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("第二收货人", text(s, R.id.name));
    }

    /** When the default address does not arrive, a picked address still lets the order go on. */
    @Test
    public void pickedAddressCountsWhenDefaultFailed() throws Exception {
        buyer();
        SubmitOrderActivity s;
        // A null edit makes every request ending in selectUserDefaultAddress fail like a lost
        // connection; closing the Answer restores the client before the address list is loaded.
        try (Screens.Answer lost = serverAnswer("selectUserDefaultAddress", null)) {
            s = Robolectric.buildActivity(SubmitOrderActivity.class, order("4", "69.00", "1")).setup().get();
            // The wait ends only when the totals are in and the latest toast is the
            // REQUEST_TIMEOUT message from the failed address request.
            assertTrue(Screens.waitFor(() -> text(s, R.id.amount).length() > 0
                    && Messages.REQUEST_TIMEOUT.equals(ShadowToast.getTextOfLatestToast())));
        }
        pickSecondAddress(s);
        assertEquals("69.00", submit(s).getStringExtra(GoodsPayActivity.EXTRA_PAY_PRICE));
    }

    /** A user without an address is offered to add one and cannot submit. */
    @Test
    public void noAddressAsksToAddOne() throws Exception {
        // newUser logs in a fresh phone number, so this account has no address yet.
        newUser();
        SubmitOrderActivity s = open(order("4", "69.00", "1"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.to_add_address).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.to_select_address).getVisibility());
        tap(s.findViewById(R.id.to_submit));
        assertEquals("请添加收货地址。", ShadowToast.getTextOfLatestToast());
        // Nothing may be started: the toast is the only result of tapping submit.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /**
     * Roles of 20 and above pay from the stock balance and are stopped when it is short; a member
     * (10) has no stock area; a plain user (0) pays the whole rate price however large.
     */
    @Test
    public void stockBalanceRuleByRole() throws Exception {
        // 1003 is the first account in the description's order, roles of 20 and above: the 45.0
        // rate price for one goods at 69.00 is taken from stock entirely, leaving ¥ 0 to pay.
        login("1003");
        SubmitOrderActivity s = open(order("4", "69.00", "1"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.stock_area).getVisibility());
        assertTrue(text(s, R.id.stock_balance).matches("\\d+\\.\\d\\d元"));
        assertEquals("¥ 69.00", text(s, R.id.goods_amount));
        assertEquals("¥ 45.0", text(s, R.id.rate_price));
        assertEquals("-45.0", text(s, R.id.stock_get));
        assertEquals("¥ 0", text(s, R.id.amount));

        // 100 of goods 2 at 158.00 make 15800 in goods and a 10800.0 rate price; the balance does
        // not cover it, so nothing is taken from stock and submit is stopped with the toast.
        s = open(order("2", "158.00", "100"));
        assertEquals("-0.00", text(s, R.id.stock_get));
        assertEquals("¥ 10800.0", text(s, R.id.amount));
        tap(s.findViewById(R.id.to_submit));
        assertEquals("产品库余额不足，请补货。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        // 1004, the member, sees neither stock area and is shown the full 15800.0 as the amount.
        login("1004");
        s = open(order("2", "158.00", "100"));
        assertEquals(View.GONE, s.findViewById(R.id.stock_area).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.stock_get_area).getVisibility());
        assertEquals("¥ 15800.0", text(s, R.id.amount));

        // The plain buyer also sees no stock areas and, unlike the stock role, gets through to the
        // pay screen with 15800.00.
        buyer();
        s = open(order("2", "158.00", "100"));
        assertEquals(View.GONE, s.findViewById(R.id.stock_area).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.stock_get_area).getVisibility());
        assertEquals("15800.00", submit(s).getStringExtra(GoodsPayActivity.EXTRA_PAY_PRICE));
    }
}
