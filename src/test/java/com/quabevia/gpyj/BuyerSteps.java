package com.quabevia.gpyj;

import static com.quabevia.gpyj.Screens.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.quabevia.gpyj.model.BagItemModel;
import com.quabevia.gpyj.sp.UserSPManager;
import com.quabevia.gpyj.ui.bag.SubmitOrderActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.util.UserUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the shop tests (tests-2): users, taps, list rows. */
final class BuyerSteps {
    /** A fresh user with two addresses (the first is the default), made once per JVM. */
    private static String buyer;

    /**
     * The field is static, so the first caller in a JVM creates the buyer and its addresses, and
     * later callers reuse them.
     */
    static String buyer() throws Exception {
        if (buyer == null) {
            newUser();
            addAddress("测试买家", "钱湖路9号");
            addAddress("第二收货人", "中山路18号");
            buyer = UserUtil.getDid();
        }
        // Logs in on every call because other tests log in other users or log out in between.
        login(buyer);
        return buyer;
    }
    /** Stores an address for the logged-in user, as the address form sends it. */
    static void addAddress(String name, String street) {
        HttpEncryptRequestParams p = new HttpEncryptRequestParams();
        // These are key/value pairs read two at a time by the loop below, so the array length must
        // stay even.
        String[] kv = {"addressProvince", "浙江省", "addressCity", "宁波市", "addressCounty", "鄞州区",
                "customerAddress", street, "did", UserUtil.getDid(), "ifDefault", "0", "phone", "13912345678", "userName", name};
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        // This is an array so the callback can set it. The add only counts as done when the
        // answer's code is 0, and a missing code reads as -1.
        boolean[] done = new boolean[1];
        HttpRequest.post("https://api.shop.example/shop-api/api/userInfo/addUserAddress", p, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject o) {
                done[0] = o.optInt("code", -1) == 0;
            }
        });
        assertTrue("address added", Screens.waitFor(() -> done[0]));
    }

    static int rowCount(ListView lv) {
        // Idles the main looper so posted updates and layout run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildCount counts only laid-out rows, so tests using this set a tall screen. A list
        // that is not visible counts as 0 rows.
        return lv.getVisibility() == View.VISIBLE ? lv.getChildCount() : 0;
    }

    static void tapIn(ListView lv, int i, int id) {
        tap(lv.getChildAt(i).findViewById(id));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image shows. */
    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** The tick of each shown row: 1 ticked, 0 not. */
    static String ticks(ListView lv) {
        StringBuilder b = new StringBuilder();
        // rowCount runs on every round, and each call also idles the looper.
        for (int i = 0; i < rowCount(lv); i++) {
            b.append(image(lv.getChildAt(i).findViewById(R.id.checkbox)) == R.drawable.checkbox_checked ? 1 : 0);
        }
        return b.toString();
    }

    /** MainActivity as the splash opens it, past the terms and the version prompt. */
    static ActivityController<MainActivity> main() {
        // Saved first so the terms and the version prompt do not appear.
        UserSPManager.saveVlaueByKey("TOS", true);
        UserSPManager.saveVlaueByKey("skip_version_name", "1.0.0");
        // to_tab is static and other tests change it, so it is set on every call.
        MainActivity.to_tab = 1;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the bag tab and returns its list once it shows the given number of rows. */
    static ListView bagList(MainActivity m, int rows) {
        ((BottomNavigationView) m.findViewById(R.id.nav_view)).setSelectedItemId(R.id.tab_bag);
        // Not asserted here. The row-count check below fails if the tab never appears.
        Screens.waitFor(() -> m.findViewById(R.id.bag_desc) != null);
        ListView lv = m.findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> rowCount(lv) == rows));
        return lv;
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so peek at it first if the intent
     * itself is needed too.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The intent the goods screens send to SubmitOrderActivity; triples of goods id, price, count. */
    static Intent order(String... goods) {
        // Goods must come in triples. A short tail throws an index error, and a non-numeric count
        // throws NumberFormatException. order("1", "99.00", "1") gives one item: goods 1 at 99.00,
        // count 1.
        ArrayList<BagItemModel> l = new ArrayList<>();
        for (int i = 0; i < goods.length; i += 3) {
            BagItemModel b = new BagItemModel();
            b.goodsId = goods[i];
            b.goodsName = "goods " + goods[i];
            b.goodsPrice = goods[i + 1];
            b.buyNumber = Integer.parseInt(goods[i + 2]);
            l.add(b);
        }
        return new Intent().putParcelableArrayListExtra(SubmitOrderActivity.EXTRA_GOODS_LIST, l);
    }

    /** The goods an intent to SubmitOrderActivity carries, as "id x count". */
    static List<String> goods(Intent i) {
        // Goods 1 with count 2 gives "1x2".
        List<String> out = new ArrayList<>();
        for (BagItemModel b : i.<BagItemModel>getParcelableArrayListExtra(SubmitOrderActivity.EXTRA_GOODS_LIST)) {
            out.add(b.goodsId + "x" + b.buyNumber);
        }
        return out;
    }
}
