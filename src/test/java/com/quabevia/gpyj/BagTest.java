/*
 * Robolectric tests of the bag tab of MainActivity, run against the server that the providers
 * start. Most tests begin with a fresh user whose bag was filled by tapping add-to-bag on the
 * goods detail screen: goods 1 at 99.00 once and goods 3 at 89.00 twice. openBag builds a new
 * MainActivity and fills the shared fields c, m and lv, so a test that needs an earlier screen
 * must keep its own references before calling it again. Rows are driven through the BuyerSteps
 * helpers, and the total in R.id.amount is read back after the taps.
 */
package com.quabevia.gpyj;

import static com.quabevia.gpyj.BuyerSteps.*;
import static com.quabevia.gpyj.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.quabevia.gpyj.ui.bag.GoodsDetailActivity;
import com.quabevia.gpyj.ui.bag.SubmitOrderActivity;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Bag tab, and the cart's totals and select-all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BagTest {
    /**
     * Set by each openBag call and replaced by the next one.
     */
    private ActivityController<MainActivity> c;
    private MainActivity m;
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
    }

    /** A fresh user who put goods 1 and twice goods 3 in the bag from the goods detail screen. */
    private void userWithBag() throws Exception {
        newUser();
        for (String gid : new String[]{"1", "3", "3"}) {
            GoodsDetailActivity d = GoodsDetailTest.open(gid, gid.equals("1") ? "玫瑰精华面膜" : "清透防晒喷雾");
            // The toast count is taken before the tap and the loop waits for it to grow, so each
            // add has been answered before the next goods is opened; the two adds of goods 3 end
            // as one row with count 2.
            int toasts = ShadowToast.shownToastCount();
            tap(d.findViewById(R.id.add_bag));
            assertTrue(Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        }
    }

    /**
     * rows is the count the list must reach; bagList fails the test if the list never shows it.
     */
    private void openBag(int rows) {
        c = main();
        m = c.get();
        lv = bagList(m, rows);
    }

    /**
     * The confirm button is looked up in the newest dialog, so this assumes the delete prompt is
     * the latest dialog shown.
     */
    private void delete(int row) {
        tapIn(lv, row, R.id.to_del);
        tap(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm));
    }

    /** A guest is asked to log in. */
    @Test
    public void guestIsAskedToLogin() {
        UserUtil.logout();
        openBag(0);
        assertEquals("登录后可查看购物袋中的商品", text(m, R.id.bag_desc));
        tap(m.findViewById(R.id.to_login));
        assertEquals(LoginActivity.class.getName(), next(m));
    }

    /** The server's cart, tick, quantities, on to submit order, delete. */
    @Test
    public void cartTickQuantitiesSubmitDelete() throws Exception {
        userWithBag();
        openBag(2);
        // Row 0 is goods 1, with its spec, its price and count 1.
        assertEquals(Arrays.asList("玫瑰精华面膜", "规格：25ml*5片", "¥ 99.00", "1"), Screens.texts(lv.getChildAt(0)));
        tapIn(lv, 0, R.id.checkbox);
        // Only ticked rows count toward the total: goods 1 goes to 2, goods 3 drops from 2 to 1
        // and the second minus holds it at 1, so the total is 2 × 99 + 1 × 89 = 287.
        tapIn(lv, 0, R.id.plus);
        tapIn(lv, 1, R.id.checkbox);
        tapIn(lv, 1, R.id.minus);
        tapIn(lv, 1, R.id.minus);
        assertEquals("1", text(lv.getChildAt(1), R.id.goods_count));
        assertEquals("287.00", text(m, R.id.amount));
        tap(m.findViewById(R.id.to_pay));
        // peek leaves the intent for next() to check its target; the intent carries the counts set
        // on screen.
        assertEquals(Arrays.asList("1x2", "3x1"), goods(shadowOf(m).peekNextStartedActivity()));
        assertEquals(SubmitOrderActivity.class.getName(), next(m));

        // After goods 1 is deleted, only goods 3 stays ticked, at 1 × 89.
        delete(0);
        assertTrue(Screens.waitFor(() -> rowCount(lv) == 1));
        assertEquals("89.00", text(m, R.id.amount));
        // A fresh screen reloads from the server, which still has count 2 for goods 3, so the
        // count set by the minus taps did not reach the server.
        openBag(1);
        assertEquals(Arrays.asList("清透防晒喷雾", "规格：150ml", "¥ 89.00", "2"), Screens.texts(lv.getChildAt(0)));
    }

    /** Nothing ticked, select-all on and off, all ticked by hand, deleting ticked goods. */
    @Test
    public void totalsAndSelectAll() throws Exception {
        userWithBag();
        openBag(2);
        View all = m.findViewById(R.id.check_all);
        // With nothing ticked, pay shows only a toast and starts no screen.
        tap(m.findViewById(R.id.to_pay));
        assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());

        // Select-all ticks both rows: 99 + 2 × 89 = 277, and the ticks read "11".
        tap(all);
        assertEquals("277.00", text(m, R.id.amount));
        assertEquals("11", ticks(lv));
        // Unticking one row clears the select-all icon and leaves 2 × 89 = 178; ticking it again
        // sets the icon back.
        tapIn(lv, 0, R.id.checkbox);
        assertEquals(R.drawable.checkbox, image(all));
        assertEquals("178.00", text(m, R.id.amount));
        tapIn(lv, 0, R.id.checkbox);
        assertEquals(R.drawable.checkbox_checked, image(all));
        tap(all);
        assertEquals("0.00", text(m, R.id.amount));
        assertEquals("00", ticks(lv));

        // With all rows ticked, deleting goods 3 leaves 99.00 and select-all still set; deleting
        // the last row shows the empty view, hides the footer and clears select-all.
        tap(all);
        delete(1);
        assertTrue(Screens.waitFor(() -> rowCount(lv) == 1));
        assertEquals("99.00", text(m, R.id.amount));
        assertEquals(R.drawable.checkbox_checked, image(all));
        delete(0);
        assertTrue(Screens.waitFor(() -> m.findViewById(R.id.no_content).isShown()));
        assertEquals(View.GONE, m.findViewById(R.id.footer).getVisibility());
        assertEquals(R.drawable.checkbox, image(all));
    }

    /** Back on the tab the cart reloads: server quantities, and the total and select-all follow it. */
    @Test
    public void reloadRecomputesTotalAndSelectAll() throws Exception {
        userWithBag();
        openBag(2);
        // openBag below replaces c, m and lv, so the first screen is kept here.
        ActivityController<MainActivity> first = c;
        MainActivity firstMain = m;
        ListView firstList = lv;
        tap(m.findViewById(R.id.check_all));
        // Two plus taps take goods 1 to count 3: 3 × 99 + 2 × 89 = 475.
        tapIn(lv, 0, R.id.plus);
        tapIn(lv, 0, R.id.plus);
        assertEquals("475.00", text(m, R.id.amount));
        // meanwhile goods 3 leaves the cart from another screen
        openBag(2);
        delete(1);
        assertTrue(Screens.waitFor(() -> rowCount(lv) == 1));

        // Pausing and resuming the first screen reloads its cart: goods 1 comes back at the
        // server's count 1, not 3, so the total is 99.00 and select-all stays set on the one
        // remaining row.
        first.pause().resume();
        assertTrue(Screens.waitFor(() -> rowCount(firstList) == 1));
        assertEquals("1", text(firstList.getChildAt(0), R.id.goods_count));
        assertEquals("99.00", text(firstMain, R.id.amount));
        assertEquals(R.drawable.checkbox_checked, image(firstMain.findViewById(R.id.check_all)));
    }
}
