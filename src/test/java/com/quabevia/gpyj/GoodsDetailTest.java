/*
 * Robolectric tests of GoodsDetailActivity, opened with the gId and gName extras, for goods 1 and
 * goods 3. open builds the screen and waits for its goods name, and BagTest reuses it to fill a
 * bag. Buy-now is checked for a guest and for the shared buyer, with the intent to
 * SubmitOrderActivity read back through BuyerSteps.goods. Customer service is checked through log
 * lines under the tag Unicorn; reuse of the screen is checked through onNewIntent, and an empty
 * carousel through a rewritten server answer.
 */
package com.quabevia.gpyj;

import static com.quabevia.gpyj.BuyerSteps.*;
import static com.quabevia.gpyj.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quabevia.gpyj.ui.bag.GoodsDetailActivity;
import com.quabevia.gpyj.ui.bag.SubmitOrderActivity;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Goods detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GoodsDetailTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
    }

    /**
     * The result of the wait is not checked here, so a screen that never shows the name is still
     * returned; callers that need the data check or wait again.
     */
    static GoodsDetailActivity open(String gid, String name) {
        Intent i = new Intent().putExtra("gId", gid).putExtra("gName", name);
        GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, i).setup().get();
        Screens.waitFor(() -> name.equals(text(d, R.id.goods_name)));
        return d;
    }

    /** Images, tags, price; a guest is sent to login by buy-now. */
    @Test
    public void showsGoodsAndGuestMustLogin() {
        UserUtil.logout();
        GoodsDetailActivity d = open("1", "玫瑰精华面膜");
        assertEquals("玫瑰精华面膜", text(d, R.id.title));
        assertEquals("¥99.00", text(d, R.id.goods_one_price));
        assertEquals("规格：25ml*5片", text(d, R.id.goods_specs));
        ListView lv = d.findViewById(R.id.lv_imgs);
        // Goods 1 gives three adapter rows; rowCount is called only to idle the main looper, so
        // that the header child exists before getChildAt(0).
        assertEquals(3, lv.getAdapter().getCount());
        rowCount(lv);
        View header = lv.getChildAt(0);
        assertEquals("¥99.00", text(header, R.id.goods_price));
        assertTrue(text(header, R.id.sell_count).matches("月销:\\d+件"));
        // The header shows three tags and three indicator dots; the empty-carousel test below
        // shows that the dots follow the carousel images.
        assertEquals(Arrays.asList("包邮", "正品保障", "7天退换"), Screens.texts(header.findViewById(R.id.tabs)));
        assertEquals(3, ((ViewGroup) header.findViewById(R.id.view_indicator)).getChildCount());

        // For a guest, buy-now keeps the sheet hidden and starts LoginActivity instead.
        tap(d.findViewById(R.id.buy_now));
        assertEquals(View.GONE, d.findViewById(R.id.buy_now_container).getVisibility());
        assertEquals(LoginActivity.class.getName(), next(d));
    }

    /** Buy-now sheet with quantity on to submit order; add to bag; customer service. */
    @Test
    public void buyNowAddToBagAndKefu() throws Exception {
        // buyer() logs in the shared buyer and returns its did, which the customer-service log
        // line must contain.
        String did = buyer();
        GoodsDetailActivity d = open("3", "清透防晒喷雾");
        tap(d.findViewById(R.id.buy_now));
        assertEquals(View.VISIBLE, d.findViewById(R.id.buy_now_container).getVisibility());
        // From a count of 1, two plus taps and one minus tap give 2, so the order intent holds
        // goods 3 twice.
        tap(d.findViewById(R.id.plus));
        tap(d.findViewById(R.id.plus));
        tap(d.findViewById(R.id.minus));
        assertEquals("2", text(d, R.id.goods_count));
        tap(d.findViewById(R.id.to_submit));
        assertEquals(Arrays.asList("3x2"), goods(shadowOf(d).peekNextStartedActivity()));
        assertEquals(SubmitOrderActivity.class.getName(), next(d));
        // Back closes the open buy-now sheet.
        d.onBackPressed();
        assertEquals(View.GONE, d.findViewById(R.id.buy_now_container).getVisibility());

        tap(d.findViewById(R.id.add_bag));
        assertTrue(Screens.waitFor(() -> "已成功加入购物车".equals(ShadowToast.getTextOfLatestToast())));

        // This tap is checked only by its log line, which joins the goods id and the user id with
        // no separator.
        tap(d.findViewById(R.id.kefu));
        assertTrue(ShadowLog.getLogsForTag("Unicorn").stream()
                .anyMatch(l -> l.msg.contains("商品id=3userId=" + did)));
    }

    /** The screen reused for another goods (onNewIntent) adds that goods to the bag and asks about it. */
    @Test
    public void reusedScreenActsOnNewGoods() throws Exception {
        // A fresh user starts with an empty bag, so the bag list at the end shows only the one
        // goods added here.
        newUser();
        ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("gId", "1").putExtra("gName", "玫瑰精华面膜")).setup();
        GoodsDetailActivity d = c.get();
        assertTrue(Screens.waitFor(() -> "玫瑰精华面膜".equals(text(d, R.id.goods_name))));
        // newIntent delivers goods 3 to the same activity object d, so the later add and the
        // customer-service call must act on goods 3, not on goods 1 that the screen was built for.
        c.newIntent(new Intent().putExtra("gId", "3").putExtra("gName", "清透防晒喷雾"));
        assertTrue(Screens.waitFor(() -> "清透防晒喷雾".equals(text(d, R.id.goods_name))));

        tap(d.findViewById(R.id.add_bag));
        assertTrue(Screens.waitFor(() -> "已成功加入购物车".equals(ShadowToast.getTextOfLatestToast())));
        tap(d.findViewById(R.id.kefu));
        assertTrue(ShadowLog.getLogsForTag("Unicorn").stream().anyMatch(l -> l.msg.contains("商品id=3userId=" + UserUtil.getDid())));
        ListView bag = bagList(main().get(), 1);
        assertEquals("清透防晒喷雾", text(bag.getChildAt(0), R.id.goods_name));
    }

    /** A goods without carousel images still shows, with no dots. */
    @Test
    public void goodsWithoutCarouselImagesShows() throws Exception {
        // The goodsDetail answer has its swiperImgs array replaced by an empty one; the test
        // awaits that rewritten answer before it reads the list.
        try (Screens.Answer noImages = serverAnswer("goodsDetail", a -> a.replaceFirst("\"swiperImgs\":\\[[^\\]]*]", "\"swiperImgs\":[]"))) {
            GoodsDetailActivity d = open("1", "玫瑰精华面膜");
            noImages.await();
            ListView lv = d.findViewById(R.id.lv_imgs);
            // rowCount again idles the main looper so that the header row exists; the header still
            // shows the price, with zero dots.
            rowCount(lv);
            assertEquals("¥99.00", text(lv.getChildAt(0), R.id.goods_price));
            assertEquals(0, ((ViewGroup) lv.getChildAt(0).findViewById(R.id.view_indicator)).getChildCount());
        }
    }
}
