/*
 * Robolectric tests of the income list, today's sales and the withdrawal screen, each run as user
 * 1001, whom setUp logs in. rows turns every adapter row into its texts, so the checks also see
 * rows that are not laid out. The income list is walked through its three tabs, and the withdrawal
 * form through one failing case per field. One withdrawal of 500 is then accepted, and the list
 * shows its record. A last test opens two screens with a failed answer through
 * Screens.openWithAnswer.
 */
package com.quabevia.gpyj;

import static com.quabevia.gpyj.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.ui.home.TodayIncomeActivity;
import com.quabevia.gpyj.ui.my.GetCashActivity;
import com.quabevia.gpyj.ui.my.incomeListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Income list, withdrawal, today's sales; the withdrawal form's checks. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        Screens.login("1001");
    }

    /** The texts of every row the list's adapter gives (header and footer included). */
    static List<String> rows(Activity a) {
        // Each row is built with getView and a null convertView, so rows off screen are included
        // too; a hidden list, or one without an adapter, gives an empty result.
        ListView lv = a.findViewById(R.id.listview);
        List<String> out = new ArrayList<>();
        if (lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                out.addAll(Screens.texts(lv.getAdapter().getView(i, null, lv)));
            }
        }
        return out;
    }

    @Test
    public void incomeListTabsThenWithdraw() {
        // The title repeats the EXTRA_INCOME value.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), incomeListActivity.class)
                .putExtra(incomeListActivity.EXTRA_INCOME, "529.60");
        incomeListActivity a = Robolectric.buildActivity(incomeListActivity.class, in).setup().get();
        assertEquals("我的收益：¥529.60", text(a, R.id.title));
        // Rows arrive after the request, so each tab first waits for one row it must show, then
        // checks the rest.
        assertTrue(Screens.waitFor(() -> rows(a).contains("昵    称：李小花")));
        assertTrue(rows(a).toString(), rows(a).contains("+29.60"));

        // The second tab lists agent income and the third lists withdrawals, each loaded after its
        // click.
        a.findViewById(R.id.tab_2).performClick();
        assertTrue(Screens.waitFor(() -> rows(a).contains("代理昵称：张大力")));
        assertTrue(rows(a).toString(), rows(a).containsAll(List.of("收益明细：中级代理", "一级", "+1000.00")));

        a.findViewById(R.id.tab_3).performClick();
        assertTrue(Screens.waitFor(() -> rows(a).contains("已到账")));
        assertTrue(rows(a).toString(), rows(a).contains("-500.00"));

        a.findViewById(R.id.get_cash).performClick();
        assertEquals(GetCashActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * All five fields are set each time, so no value from an earlier case carries over.
     */
    private static void fill(GetCashActivity a, String cash, String name, String no, String bank, String zh) {
        ((EditText) a.findViewById(R.id.cash)).setText(cash);
        ((EditText) a.findViewById(R.id.real_name)).setText(name);
        ((EditText) a.findViewById(R.id.bank_no)).setText(no);
        ((EditText) a.findViewById(R.id.bank_name)).setText(bank);
        ((EditText) a.findViewById(R.id.bank_zh)).setText(zh);
    }

    @Test
    public void withdrawalChecks() {
        GetCashActivity a = Robolectric.buildActivity(GetCashActivity.class).setup().get();
        // A balance text ending in 元 shows that the user info has loaded before the form is used.
        assertTrue(Screens.waitFor(() -> text(a, R.id.balance).endsWith("元")));
        // Each case breaks one field: the columns are amount, name, card number, bank, branch and
        // the expected toast. 499.99 is refused while 500 gets past the amount checks, and a card
        // number with spaces is refused.
        String[][] cases = {
                {"", "王芳", "6225880000001234", "招商银行", "体育西路支行", "请输入提现金额"},
                {"五百", "王芳", "6225880000001234", "招商银行", "体育西路支行", "请输入正确的金额"},
                {"499.99", "王芳", "6225880000001234", "招商银行", "体育西路支行", "提现金额应大于500元"},
                {"500", "", "6225880000001234", "招商银行", "体育西路支行", "请输入姓名"},
                {"500", "王芳", "", "招商银行", "体育西路支行", "请输入银行卡号"},
                {"500", "王芳", "6225 8800 0000 1234", "招商银行", "体育西路支行", "请输入正确的银行卡号"},
                {"500", "王芳", "6225880000001234", "", "体育西路支行", "请输入开户银行"},
                {"500", "王芳", "6225880000001234", "招商银行", "", "请输入支行名称"},
        };
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2], c[3], c[4]);
            a.findViewById(R.id.to_submit).performClick();
            // The main looper is idled so that the click's toast has been shown before it is read;
            // the failure message adds the amount and the card number to tell the cases apart.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0] + "/" + c[2], c[5], ShadowToast.getTextOfLatestToast());
        }
    }

    /** The only accepted withdrawal of these tests: the minimum, 500, from 1001's balance. */
    @Test
    public void withdrawSavesBankDetailsAndQrImage() {
        GetCashActivity a = Robolectric.buildActivity(GetCashActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> text(a, R.id.balance).endsWith("元")));
        fill(a, "500", "王芳", "6225880000005678", "招商银行", "体育西路支行");
        a.findViewById(R.id.to_submit).performClick();
        // The accepted request ends in an AlertDialog whose confirm button finishes the screen.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("我们会尽快处理您的提现申请，请耐心等待。", ((TextView) d.findViewById(R.id.msg)).getText().toString());
        d.findViewById(R.id.confirm).performClick();
        assertTrue(a.isFinishing());
        // A new list, opened without the income extra, shows the withdrawal on its third tab as
        // -500.00 with status 审核中.
        incomeListActivity list = Robolectric.buildActivity(incomeListActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> rows(list).contains("昵    称：李小花")));
        list.findViewById(R.id.tab_3).performClick();
        assertTrue(Screens.waitFor(() -> rows(list).containsAll(List.of("-500.00", "审核中"))));

        // a new visit pre-fills the saved bank details; WeChat mode saves the QR image on long-press
        GetCashActivity b = Robolectric.buildActivity(GetCashActivity.class).setup().get();
        // The card number and the branch entered above are filled in again on a new visit.
        assertEquals("6225880000005678", text(b, R.id.bank_no));
        assertEquals("体育西路支行", text(b, R.id.bank_zh));
        b.findViewById(R.id.to_wx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // WeChat mode hides the submit button.
        assertEquals(View.GONE, b.findViewById(R.id.to_submit).getVisibility());
        // The write permission is granted before the long-press; confirming the save dialog then
        // writes one non-empty .jpg to the public DCIM directory and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        b.findViewById(R.id.wx_qr_code).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定保存图片？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        assertEquals("图片已储存到您的相册", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .listFiles((dir, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void todaysSales() {
        TodayIncomeActivity a = Robolectric.buildActivity(TodayIncomeActivity.class).setup().get();
        assertEquals("今日销售", text(a, R.id.title));
        // The list first waits for a known buyer row, then checks a product row with its income
        // and at least one amount shown with ¥.
        assertTrue(Screens.waitFor(() -> rows(a).contains("昵    称：张大力")));
        List<String> r = rows(a);
        assertTrue(r.toString(), r.containsAll(List.of("收益明细：水润保湿乳液", "+21.60")));
        assertTrue(r.toString(), r.stream().anyMatch(t -> t.startsWith("¥ ")));
    }

    /** The income list and the withdrawal screen close their loading dialog when the request fails. */
    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        // The test asserts nothing itself, so all checking happens inside Screens.openWithAnswer,
        // called with a null answer for the named request of each screen.
        Screens.openWithAnswer(incomeListActivity.class, "selectUserOrderIncome", null);
        Screens.openWithAnswer(GetCashActivity.class, "selectUserInfo", null);
    }
}
