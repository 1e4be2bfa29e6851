package com.quabevia.gpyj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.model.UserInfoModel;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the order, my-tab and address tests (tests-3). */
final class MySteps {

    private MySteps() {
    }

    static void login(String did) {
        UserInfoModel u = new UserInfoModel();
        u.domainId = did;
        UserUtil.saveLoginInfo(u);
    }

    /** Logs a fresh phone number in through LoginActivity, reading the SMS code from the server log. */
    static String newUser() throws Exception {
        UserUtil.logout();
        String phone = "166" + String.format("%08d", System.currentTimeMillis() % 100000000L);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.phone)).setText(phone);
        tap(login.findViewById(R.id.to_getCode));
        String[] code = new String[1];
        Screens.waitFor(() -> (code[0] = smsCode(phone)) != null);
        ((TextView) login.findViewById(R.id.sms_code)).setText(code[0]);
        tap(login.findViewById(R.id.to_login));
        Screens.waitFor(UserUtil::isLogin);
        return phone;
    }

    private static String smsCode(String phone) {
        try {
            String found = null;
            for (String line : Files.readAllLines(Paths.get("stubs/server/run/server.log"), StandardCharsets.ISO_8859_1)) {
                if (line.startsWith("SMS code for " + phone + ": ")) {
                    found = line.substring(line.lastIndexOf(' ') + 1).trim();
                }
            }
            return found;
        } catch (Exception e) {
            return null;
        }
    }

    static void tap(View v) {
        v.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown list's rows as its adapter builds them, one string per row. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" ", Screens.texts(row(list, i))));
        }
        return out;
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? Screens.texts(d.getWindow().getDecorView()).toString() : "";
    }

    static void dialogButton(int id) {
        tap(ShadowDialog.getLatestDialog().getWindow().findViewById(id));
    }
}
