/*
 * Covers the agent area: team, stock records, agent levels, promotion and restock, and how the
 * promotion screen reacts to each WeChat and Alipay answer. The PayTask and WXAPIFactory answers
 * are set per test. They and MainActivity.to_tab are static, so tearDown puts them back after
 * every test. promotion() walks from the level list to the promotion screen as the my tab does.
 * successShown() and confirmSuccessGoesToMyTab() check the success dialog and where confirming it
 * leads.
 */
package com.quabevia.gpyj;

import static com.quabevia.gpyj.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.quabevia.gpyj.Screens.login;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.my.AgentListActivity;
import com.quabevia.gpyj.ui.my.AgentUpdateActivity;
import com.quabevia.gpyj.ui.my.AgreementActivity;
import com.quabevia.gpyj.ui.my.MyTeamListActivity;
import com.quabevia.gpyj.ui.my.StockListActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My team, stock records, agent levels, promotion, restock and their payment answers. */
@RunWith(RobolectricTestRunner.class)
public class AgentAreaTest {

    private static final String PAY_ERROR = "支付发生错误，请重试。";

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
    }

    @After
    public void tearDown() {
        // These values are static and outlive a test, so they are put back here before the next
        // one.
        PayTask.setTestResultStatus("4000");
        WXAPIFactory.clearTestAnswer();
        MainActivity.to_tab = 1;
    }

    @Test
    public void myTeam() {
        login("1001");
        MyTeamListActivity a = Robolectric.buildActivity(MyTeamListActivity.class).setup().get();
        // The count line is filled once the team data has loaded, so waiting on it also waits for
        // the rows.
        assertTrue(Screens.waitFor(() -> text(a, R.id.total_member).equals("购买人数/总人数：2/2")));
        assertTrue(text(a, R.id.total_income).startsWith("¥ "));
        // Row texts are collected with IncomeTest's helper, and the expected entries are checked
        // as a subset.
        List<String> r = IncomeTest.rows(a);
        assertTrue(r.toString(), r.containsAll(List.of("李小花", "推荐人：王店长", "联系方式：13800000002", "+49.40", "张大力")));
    }

    @Test
    public void stockRecordsOutAndIn() {
        login("1001");
        StockListActivity a = Robolectric.buildActivity(StockListActivity.class).setup().get();
        // Out records show first, with a negative amount. tab_2 switches to in records, which show
        // a positive one.
        assertTrue(Screens.waitFor(() -> IncomeTest.rows(a).contains("-135.00")));
        assertTrue(IncomeTest.rows(a).containsAll(List.of("提货类型：提货：氨基酸洁面乳", "昵    称：王店长")));
        a.findViewById(R.id.tab_2).performClick();
        assertTrue(Screens.waitFor(() -> IncomeTest.rows(a).contains("+10000.00")));
        assertTrue(IncomeTest.rows(a).containsAll(List.of("补货金额：10000.00", "当前库存：10000.00")));
    }

    /** Opens the agent levels as the my tab does and taps the level at position; returns the promotion screen. */
    private static AgentUpdateActivity promotion(int position) {
        AgentListActivity list = Robolectric.buildActivity(AgentListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        // Waits until the adapter holds exactly the three levels.
        assertTrue(Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        // A row freshly built by the adapter is clicked directly, so the row's own click handler
        // has to start the promotion screen.
        lv.getAdapter().getView(position, null, lv).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AgentUpdateActivity.class.getName(), next.getComponent().getClassName());
        AgentUpdateActivity a = Robolectric.buildActivity(AgentUpdateActivity.class, next).setup().get();
        // The price text appears once the level's data has arrived.
        assertTrue(Screens.waitFor(() -> text(a, R.id.pay_price).startsWith("¥")));
        return a;
    }

    @Test
    public void agentPromotionAgreementAndUnpaid() {
        login("1004");
        AgentUpdateActivity a = promotion(0);
        assertEquals("初级代理晋升", text(a, R.id.title));
        assertEquals("¥2000.00", text(a, R.id.pay_price));
        assertTrue(text(a, R.id.desc_content).startsWith("1、进货享受代理价\n2、"));

        a.findViewById(R.id.to_agreement).performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        AgreementActivity ag = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        assertTrue(text(ag, R.id.agreement_text).startsWith("初级代理协议："));

        // no WeChat on the phone, and Alipay answers unpaid
        a.findViewById(R.id.to_pay).performClick();
        assertTrue(Screens.waitFor(() -> PAY_ERROR.equals(ShadowToast.getTextOfLatestToast())));
        // Cleared so the Alipay attempt has to raise the error toast on its own.
        ShadowToast.reset();
        a.findViewById(R.id.choose_ali).performClick();
        a.findViewById(R.id.to_pay).performClick();
        assertTrue(Screens.waitFor(() -> PAY_ERROR.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void restockOrder() {
        login("1001");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AgentUpdateActivity.class)
                .putExtra(AgentUpdateActivity.EXTRA_ROLE, 40);
        AgentUpdateActivity a = Robolectric.buildActivity(AgentUpdateActivity.class, in).setup().get();
        assertEquals("产品库补货", text(a, R.id.title));
        // Role 40 opens restock, which has its own title and price and hides the agreement area.
        assertTrue(Screens.waitFor(() -> text(a, R.id.pay_price).equals("¥10000.00")));
        assertEquals(View.GONE, a.findViewById(R.id.agreen_area).getVisibility());
    }

    private static boolean successShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Success means the latest dialog is a showing AlertDialog whose msg view reads the paid
        // text.
        return d instanceof AlertDialog && d.isShowing() && "支付成功".equals(((TextView) d.findViewById(R.id.msg)).getText().toString());
    }

    private static void confirmSuccessGoesToMyTab(AgentUpdateActivity a) {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Confirming sets to_tab to 3 and finishes the promotion screen.
        assertEquals(3, MainActivity.to_tab);
        assertTrue(a.isFinishing());
    }

    @Test
    public void promotionPaymentAnswers() {
        login("1004");
        AgentUpdateActivity a = promotion(1);
        // WeChat: the user cancels, the paying dialog closes without a message
        WXAPIFactory.setTestAnswer(-2, null, null, null);
        a.findViewById(R.id.to_pay).performClick();
        // The latest dialog must be the loading dialog with the WeChat text, and it must already
        // be closed.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingProgressDialog
                && dialogText(ShadowDialog.getLatestDialog(), R.id.message).equals("微信支付中...")
                && !ShadowDialog.getLatestDialog().isShowing()));
        // Alipay: cancel answers nothing, then paid shows success
        a.findViewById(R.id.choose_ali).performClick();
        PayTask.setTestResultStatus("6001");
        // Cleared so the wait below only sees the log from this attempt.
        ShadowLog.clear();
        a.findViewById(R.id.to_pay).performClick();
        // The log shows the answer has been handled, so the checks that follow do not run too
        // early.
        assertTrue(Screens.waitFor(() -> !ShadowLog.getLogsForTag("pay result").isEmpty()));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(successShown());
        PayTask.setTestResultStatus("9000");
        a.findViewById(R.id.to_pay).performClick();
        assertTrue(Screens.waitFor(AgentAreaTest::successShown));
        confirmSuccessGoesToMyTab(a);

        // WeChat paid
        MainActivity.to_tab = 1;
        AgentUpdateActivity b = promotion(1);
        WXAPIFactory.setTestAnswer(0, null, null, null);
        b.findViewById(R.id.to_pay).performClick();
        assertTrue(Screens.waitFor(AgentAreaTest::successShown));
        assertNotEquals(PAY_ERROR, ShadowToast.getTextOfLatestToast());
        confirmSuccessGoesToMyTab(b);
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The agent levels and the stock records close their loading dialog when the request fails; levels answered without data list none. */
    @Test
    public void failedOrEmptyListsCloseTheLoadingDialog() throws Exception {
        login("1001");
        // Each call opens the screen with the given answer for the named request. A null answer
        // makes that request fail.
        Screens.openWithAnswer(AgentListActivity.class, "agentList", null);
        Screens.openWithAnswer(StockListActivity.class, "selectUserStockOuts", null);
        AgentListActivity list = Screens.openWithAnswer(AgentListActivity.class, "agentList", Screens.NULL_DATA);
        // Answered with NULL_DATA, the levels list shows no rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
