/*
 * Checks MainActivity's my tab and the feedback screen against the server data returned for fixed
 * accounts such as 1001 and for fresh users. Before every test, setUp starts the providers and
 * stores the TOS flag as true. Each test logs in through Screens.login or Screens.newUser, opens
 * the tab with myTab, and follows rows with open, which reads the intent the tap started. Some
 * tests keep one ActivityController so they can pause, resume or destroy the same screen while a
 * profile reply is still pending.
 */
package com.quabevia.gpyj;

import static com.quabevia.gpyj.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quabevia.gpyj.sp.UserSPManager;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.my.AddressListActivity;
import com.quabevia.gpyj.ui.my.FeedbackActivity;
import com.quabevia.gpyj.ui.my.MyTeamListActivity;
import com.quabevia.gpyj.ui.my.OrderListActivity;
import com.quabevia.gpyj.ui.widget.WebviewActivity;
import com.quabevia.gpyj.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My tab (profile, pages, order counts, agent area, nickname, logout) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MyTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        UserSPManager.saveVlaueByKey("TOS", true);
    }

    private static MainActivity myTab() {
        // Every call builds a new MainActivity and reaches the my tab by tapping it, as a user
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main.findViewById(R.id.tab_my));
        return main;
    }

    /** Taps the row and returns the screen it opens. */
    private static Intent open(Activity a, int id) {
        Screens.tap(a.findViewById(id));
        // getNextStartedActivity returns null when the tap started nothing, and callers then fail
        // with a NullPointerException on getComponent.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void agentProfileCountsAndPages() {
        Screens.login("1001");
        MainActivity main = myTab();
        // Polling for the nickname waits for the profile reply; the phone, agent area and order
        // count are read only after it has arrived.
        assertTrue(Screens.waitFor(() -> text(main, R.id.nick_name).equals("王店长")));
        assertEquals("13800000001", text(main, R.id.phone));
        assertTrue(main.findViewById(R.id.agent_area).isShown());
        assertEquals("（Lv-高级代理）", text(main, R.id.agent_name));
        // The count is parsed as an int, so an empty or non-numeric label fails the test as well
        // as a count below two.
        assertTrue(Integer.parseInt(text(main, R.id.all_order_cnt)) >= 2);

        Intent help = open(main, R.id.to_help);
        assertEquals(WebviewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://api.app.example/pages/help.html", help.getStringExtra(WebviewActivity.EXTRA_URL));
        // The about page is matched by prefix only, because the value after v= is not fixed here.
        assertTrue(open(main, R.id.to_about).getStringExtra(WebviewActivity.EXTRA_URL)
                .startsWith("https://api.app.example/pages/about.html?v="));
        assertEquals("https://api.app.example/pages/tos.html", open(main, R.id.to_tos).getStringExtra(WebviewActivity.EXTRA_URL));

        Intent orders = open(main, R.id.return_goods);
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The return-goods row opens the order list with type 4, and the address row opens
        // AddressListActivity in MODIFY mode.
        assertEquals(4, orders.getIntExtra(OrderListActivity.EXTRA_TYPE, 0));
        Intent addresses = open(main, R.id.to_address);
        assertEquals(AddressListActivity.class.getName(), addresses.getComponent().getClassName());
        assertEquals(AddressListActivity.MODIFY, addresses.getIntExtra(AddressListActivity.EXTRA_MODEL, 0));
        assertEquals(FeedbackActivity.class.getName(), open(main, R.id.to_feedback).getComponent().getClassName());
        assertEquals(MyTeamListActivity.class.getName(), open(main, R.id.my_team).getComponent().getClassName());
    }

    /** The withdraw entry and the stock block follow the role of whoever logs in while the tab stays open. */
    @Test
    public void agentBlocksFollowRole() {
        // The controller is kept so that pause and resume below act on this same activity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Screens.tap(main.findViewById(R.id.tab_my));
        // did, phone, and whether the role (10, 40, 10) has the withdraw entry and the stock block
        String[][] users = {{"1004", "13800000004", "false"}, {"1001", "13800000001", "true"}, {"1004", "13800000004", "false"}};
        // Going 1004, 1001 and back to 1004 checks both directions: the agent blocks appear, then
        // hide again.
        for (String[] user : users) {
            Screens.login(user[0]);
            // Pausing and resuming makes the open tab load whichever user is now logged in. The
            // wait on the phone text makes sure that reply has arrived before visibility is
            // checked.
            c.pause().resume();
            assertTrue(Screens.waitFor(() -> text(main, R.id.phone).equals(user[1])));
            assertEquals(Boolean.parseBoolean(user[2]), main.findViewById(R.id.get_cash).isShown());
            assertEquals(Boolean.parseBoolean(user[2]), main.findViewById(R.id.goods_stock).isShown());
        }
    }

    /** A plain user sees no agent area, renames itself, logs out; then the order rows ask for login. */
    @Test
    public void plainUserNicknameAndLogout() throws Exception {
        String phone = Screens.newUser();
        MainActivity main = myTab();
        assertTrue(Screens.waitFor(() -> text(main, R.id.phone).equals(phone)));
        assertFalse(main.findViewById(R.id.agent_area).isShown());
        // A fresh user starts with zero orders.
        assertEquals("0", text(main, R.id.all_order_cnt));

        Screens.tap(main.findViewById(R.id.to_edit));
        ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.input)).setText("小测" + phone.substring(7));
        // The nickname sent is the prefix plus the phone's characters from index 7 on; for
        // 13800000001 that gives 小测0001.
        MySteps.dialogButton(R.id.confirm);
        assertTrue(Screens.waitFor(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("小测" + phone.substring(7), text(main, R.id.nick_name));
        // A second, freshly built MainActivity must also show the new name, which shows the change
        // was saved and not only drawn on the open screen.
        MainActivity again = myTab();
        assertTrue(Screens.waitFor(() -> text(again, R.id.nick_name).equals("小测" + phone.substring(7))));

        Screens.tap(again.findViewById(R.id.to_logout));
        assertTrue(MySteps.dialog().contains("确认退出登录？"));
        MySteps.dialogButton(R.id.confirm);
        // The logout is checked straight after confirming, with no wait.
        assertFalse(UserUtil.isLogin());
        assertEquals("登录", text(again, R.id.nick_name));
        assertEquals(View.GONE, again.findViewById(R.id.to_logout).getVisibility());
        // Once logged out, the all-orders row opens LoginActivity instead of the order list.
        assertEquals(LoginActivity.class.getName(), open(again, R.id.all_order).getComponent().getClassName());
    }

    @Test
    public void feedbackIsSent() {
        Screens.login("1002");
        Activity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting with empty input must be refused before the real text is entered.
        Screens.tap(f.findViewById(R.id.to_submit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((TextView) f.findViewById(R.id.input)).setText("希望增加更多商品");
        Screens.tap(f.findViewById(R.id.to_submit));
        assertTrue(Screens.waitFor(() -> MySteps.dialog().contains("我们已经收到您的反馈，感谢参与。")));
        MySteps.dialogButton(R.id.confirm);
        // Confirming the thank-you dialog finishes the feedback screen.
        assertTrue(f.isFinishing());
    }

    /** The profile that arrives after the user has left the app is still taken. */
    @Test
    public void profileArrivingAfterLeavingIsTaken() {
        Screens.login("1001");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.tap(c.get().findViewById(R.id.tab_my));
        // The nickname view is captured before the activity is destroyed, so it can still be read
        // after destroy.
        TextView nick = c.get().findViewById(R.id.nick_name);
        // pause, stop and destroy run before the profile reply is awaited, so the reply reaches a
        // screen that is already gone.
        c.pause().stop().destroy();
        assertTrue(Screens.waitFor(() -> nick.getText().toString().equals("王店长")));
    }
}
