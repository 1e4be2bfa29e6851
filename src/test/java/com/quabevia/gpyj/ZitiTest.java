package com.quabevia.gpyj;

import static com.quabevia.gpyj.BuyerSteps.*;
import static com.quabevia.gpyj.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quabevia.gpyj.ui.bag.GoodsDetailActivity;
import com.quabevia.gpyj.ui.bag.SubmitOrderActivity;
import com.quabevia.gpyj.ui.bag.ZitiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Self-pickup mall, and its totals and select-all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ZitiTest {
    private ZitiActivity z;
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        login("1002");
        z = Robolectric.buildActivity(ZitiActivity.class).setup().get();
        lv = z.findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> rowCount(lv) == 4));
    }

    /** The server's goods; ticks and quantities give the total; on to submit order and goods detail. */
    @Test
    public void listTickQuantitiesSubmitAndDetail() {
        assertEquals(Arrays.asList("玫瑰精华面膜", "规格：25ml*5片", "¥ 99.00", "1"), Screens.texts(lv.getChildAt(0)));
        tapIn(lv, 0, R.id.checkbox);
        tapIn(lv, 0, R.id.plus);
        tapIn(lv, 0, R.id.plus);
        tapIn(lv, 2, R.id.checkbox);
        tapIn(lv, 0, R.id.minus);
        assertEquals("2", text(lv.getChildAt(0), R.id.goods_count));
        assertEquals("287.00", text(z, R.id.amount));
        tap(z.findViewById(R.id.to_pay));
        assertEquals(Arrays.asList("1x2", "3x1"), goods(shadowOf(z).peekNextStartedActivity()));
        assertEquals(SubmitOrderActivity.class.getName(), next(z));

        tapIn(lv, 1, R.id.goods_img);
        Intent detail = shadowOf(z).peekNextStartedActivity();
        assertEquals("2", detail.getStringExtra("gId"));
        assertEquals("水润保湿乳液", detail.getStringExtra("gName"));
        assertEquals(GoodsDetailActivity.class.getName(), next(z));
    }

    /** Nothing ticked, quantity floor, unticked rows, select-all on and off, all ticked by hand. */
    @Test
    public void totalsAndSelectAll() {
        tap(z.findViewById(R.id.to_pay));
        assertEquals("请选择要自提的商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(z).getNextStartedActivity());

        tapIn(lv, 3, R.id.plus);
        assertEquals("0.00", text(z, R.id.amount));
        tapIn(lv, 0, R.id.checkbox);
        tapIn(lv, 0, R.id.minus);
        assertEquals("1", text(lv.getChildAt(0), R.id.goods_count));
        assertEquals("99.00", text(z, R.id.amount));

        tap(z.findViewById(R.id.check_all));
        assertEquals("484.00", text(z, R.id.amount));
        assertEquals("1111", ticks(lv));
        assertEquals(R.drawable.checkbox_checked, image(z.findViewById(R.id.check_all)));
        tapIn(lv, 1, R.id.checkbox);
        assertEquals("326.00", text(z, R.id.amount));
        assertEquals(R.drawable.checkbox, image(z.findViewById(R.id.check_all)));
        tapIn(lv, 1, R.id.checkbox);
        assertEquals(R.drawable.checkbox_checked, image(z.findViewById(R.id.check_all)));
        tap(z.findViewById(R.id.check_all));
        assertEquals("0.00", text(z, R.id.amount));
        assertEquals("0000", ticks(lv));
    }

    /** An answer without goods shows neither goods nor the pay footer. */
    @Test
    public void answerWithoutGoods() throws Exception {
        try (Screens.Answer none = serverAnswer("appGoodsLibrary", Screens.NULL_DATA)) {
            ZitiActivity empty = Robolectric.buildActivity(ZitiActivity.class).setup().get();
            none.await();
            assertEquals(View.GONE, empty.findViewById(R.id.footer).getVisibility());
        }
    }
}
