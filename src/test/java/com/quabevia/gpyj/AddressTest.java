/*
 * Runs the address screens end to end for a fresh user whose address list starts empty. list()
 * opens AddressListActivity in a given mode. form() opens AddressModActivity from the started
 * intent and waits for its area data. fill() sets the text fields, and pickArea() chooses
 * province, city and county in the picker window. The main test adds, edits, selects and deletes
 * one address, reloading the list between steps; the second checks that the form refuses an
 * incomplete address itself.
 */
package com.quabevia.gpyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.gpyj.model.AddressInfoModel;
import com.quabevia.gpyj.ui.bag.SubmitOrderActivity;
import com.quabevia.gpyj.ui.my.AddressListActivity;
import com.quabevia.gpyj.ui.my.AddressModActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses: list in modify and select modes, add with the area picker, edit, delete; the form's check. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        Screens.newUser();
    }

    private static ActivityController<AddressListActivity> list(int mode) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)
                .putExtra(AddressListActivity.EXTRA_MODEL, mode);
        // setup() runs create, start and resume, so the list begins loading straight away.
        return Robolectric.buildActivity(AddressListActivity.class, in).setup();
    }

    private static Activity form(Intent in) {
        // Fails early if the tap started some other screen.
        assertEquals(AddressModActivity.class.getName(), in.getComponent().getClassName());
        Activity f = Robolectric.buildActivity(AddressModActivity.class, in).setup().get();
        // the area list has arrived when the loading dialog closes
        assertTrue(Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return f;
    }

    private static void fill(Activity f, String name, String phone, String address) {
        ((TextView) f.findViewById(R.id.name)).setText(name);
        ((TextView) f.findViewById(R.id.phone)).setText(phone);
        ((TextView) f.findViewById(R.id.address)).setText(address);
    }

    /** Taps the area field and picks the names, one level after another, in the picker's list. */
    private static void pickArea(Activity f, String... names) {
        Screens.tap(f.findViewById(R.id.area));
        View root = null;
        for (String n : WindowManagerGlobal.getInstance().getViewRootNames()) {
            // The picker lives in a window of its own, outside the activity's views. Every root is
            // searched, and the one holding pickerList is kept.
            View v = WindowManagerGlobal.getInstance().getRootView(n);
            root = v.findViewById(R.id.pickerList) != null ? v : root;
        }
        Screens.tap(root.findViewById(R.id.mTextFirst));
        ListView picker = root.findViewById(R.id.pickerList);
        for (String name : names) {
            int i = 0;
            // Linear search by item text. Each name has to be among the items of the level the
            // picker currently shows.
            while (!name.equals(picker.getAdapter().getItem(i))) {
                i++;
            }
            // The click is made by position with the row's real view, as a user tap would.
            picker.performItemClick(MySteps.row(picker, i), i, i);
            Screens.tap(picker);
        }
    }

    @Test
    public void addEditSelectAndDelete() {
        ActivityController<AddressListActivity> lc = list(AddressListActivity.MODIFY);
        AddressListActivity l = lc.get();
        ListView rows = l.findViewById(R.id.listview);
        // The new user has no addresses, so the empty view shows.
        assertTrue(Screens.waitFor(() -> l.findViewById(R.id.no_data).isShown()));

        Screens.tap(l.findViewById(R.id.to_add));
        Activity add = form(shadowOf(l).getNextStartedActivity());
        fill(add, "陈测试", "13912345678", "文一路1号");
        pickArea(add, "浙江省", "宁波市", "鄞州区");
        // The area field joins the three picked names with no separator.
        assertEquals("浙江省宁波市鄞州区", ((TextView) add.findViewById(R.id.area)).getText().toString());
        Screens.tap(add.findViewById(R.id.to_save));
        assertTrue(Screens.waitFor(add::isFinishing));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the list makes it request its rows again, which the wait below
        // relies on.
        lc.pause().resume();
        assertTrue(Screens.waitFor(() -> MySteps.rows(rows).toString().contains("浙江省宁波市鄞州区文一路1号")));
        View row = MySteps.row(rows, 0);
        Screens.tap(row.findViewById(R.id.to_mod));
        Activity edit = form(shadowOf(l).getNextStartedActivity());
        assertTrue(Screens.waitFor(() -> ((TextView) edit.findViewById(R.id.name)).getText().toString().equals("陈测试")));
        // The edit form is filled from the stored address, area included.
        assertEquals("浙江省宁波市鄞州区", ((TextView) edit.findViewById(R.id.area)).getText().toString());
        // 北京市 and 天津市 each have a 市辖区, with counties of their own
        pickArea(edit, "北京市", "市辖区", "东城区");
        ((TextView) edit.findViewById(R.id.address)).setText("春熙路3号");
        Screens.tap(edit.findViewById(R.id.to_save));
        assertTrue(Screens.waitFor(edit::isFinishing));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        // A second list opened in select mode, where a row click ends the screen with a result
        // instead of opening the form.
        AddressListActivity select = list(AddressListActivity.SELECT).get();
        ListView selectRows = select.findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> MySteps.rows(selectRows).toString().contains("北京市市辖区东城区春熙路3号")));
        selectRows.performItemClick(MySteps.row(selectRows, 0), 0, 0);
        // The result carries the chosen address as a parcelable, checked here by its county.
        assertEquals(SubmitOrderActivity.SELECT_ADDRESS_RESULT, shadowOf(select).getResultCode());
        AddressInfoModel chosen = shadowOf(select).getResultIntent().getParcelableExtra(SubmitOrderActivity.EXTRA_DEFAULT_ADDRESS);
        assertEquals("东城区", chosen.addressCounty);

        lc.pause().resume();
        assertTrue(Screens.waitFor(() -> MySteps.rows(rows).toString().contains("春熙路3号")));
        Screens.tap(MySteps.row(rows, 0).findViewById(R.id.to_mod));
        Activity del = form(shadowOf(l).getNextStartedActivity());
        Screens.tap(del.findViewById(R.id.to_del));
        // Delete asks first, and only the confirm button goes on with it.
        assertTrue(MySteps.dialog().contains("确认删除？"));
        MySteps.dialogButton(R.id.confirm);
        assertTrue(Screens.waitFor(del::isFinishing));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        lc.pause().resume();
        // After the delete the list is empty again.
        assertTrue(Screens.waitFor(() -> l.findViewById(R.id.no_data).isShown()));
    }

    /** Saving with any of name, phone or street empty only asks to complete the address. */
    @Test
    public void incompleteAddressIsNotSent() {
        Activity add = form(new Intent(RuntimeEnvironment.getApplication(), AddressModActivity.class)
                .putExtra(AddressModActivity.EXTRA_TYPE, AddressModActivity.TYPE_ADD));
        pickArea(add, "广东省", "深圳市", "福田区");
        String[][] cases = {{"", "13912345678", "深南大道1号"}, {"陈测试", "", "深南大道1号"}, {"陈测试", "13912345678", ""}};
        for (String[] c : cases) {
            // Reset so the toast checked below comes only from this tap.
            ShadowToast.reset();
            fill(add, c[0], c[1], c[2]);
            Screens.tap(add.findViewById(R.id.to_save));
            assertEquals("请完善收货地址", ShadowToast.getTextOfLatestToast());
            // the form's own long prompt, at once; the server's refusal would come later as a short toast
            assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
            // The form stays open so the user can complete it.
            assertFalse(add.isFinishing());
        }
        AddressListActivity l = list(AddressListActivity.MODIFY).get();
        // The list is still empty, so none of the three attempts saved an address.
        assertTrue(Screens.waitFor(() -> l.findViewById(R.id.no_data).isShown()));
    }
}
