/*
 * Drives the login and binding screens under Robolectric. Each test builds an activity, taps and
 * types into its views through click and type, then checks toasts, started intents, the finishing
 * state and the user held by UserUtil. setUp starts the providers and logs out before every test,
 * so each test begins with no user. tearDown clears any canned WeChat reply a test set through
 * WXAPIFactory.setTestAnswer. checksPhoneAndCode and smsButtonCountsDown serve both LoginActivity
 * and PhoneBindActivity, because both screens use the same phone, code and button ids.
 */
package com.quabevia.gpyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.quabevia.gpyj.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.ui.main.PhoneBindActivity;
import com.quabevia.gpyj.ui.main.WXBindActivity;
import com.quabevia.gpyj.ui.widget.WebviewActivity;
import com.quabevia.gpyj.util.UserUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Phone login, WeChat login and phone binding, WeChat binding, with their form checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        // Logging out here means every test starts logged out, whatever user the previous test
        // stored.
        UserUtil.logout();
    }

    @After
    public void tearDown() {
        // Without this, a reply set by one test would still be there for the next;
        // weChatLoginRefusedWithoutWeChat sets none and expects the failure toast.
        WXAPIFactory.clearTestAnswer();
    }

    static void click(Activity a, int id) {
        // Tests address views by resource id; the lookup is done on the given activity's own view
        // tree.
        tap(a.findViewById(id));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginOpensTermsAndSavesUser() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond before the first click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.to_agreement);
        // A one-element array lets the lambda store the intent it finds, since a local captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so this poll both waits for the
        // terms screen and consumes its intent.
        assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(WebviewActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("https://api.app.example/pages/tos.html", next[0].getStringExtra(WebviewActivity.EXTRA_URL));

        loginWithPhone(login, freshPhone());
        assertTrue(login.isFinishing());
        // The stored did must be numeric and at least 10001; an empty or non-numeric did makes
        // parseInt throw and the test fail.
        assertTrue(Integer.parseInt(UserUtil.getDid()) >= 10001);
    }

    /** A phone/SMS screen refuses an empty phone, a malformed one, and a missing code, and stays open. */
    static void checksPhoneAndCode(Activity screen, String badPhone) {
        // The three checks run in this order: login with no phone, then the code button with a
        // malformed phone, then login with a valid phone but no code.
        click(screen, R.id.to_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.phone, badPhone);
        click(screen, R.id.to_getCode);
        // Callers pass different bad phones: seven digits for LoginActivity and eleven characters
        // ending in a letter for PhoneBindActivity, so both the length check and the character
        // check are exercised.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.phone, freshPhone());
        click(screen, R.id.to_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginChecksPhoneAndCode() {
        checksPhoneAndCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), "1380000");
        // None of the refused attempts may leave a user stored.
        assertFalse(UserUtil.isLogin());
    }

    /** The SMS button counts down from 60s and comes back, and a second request counts from 60s again. */
    static void smsButtonCountsDown(Activity screen) {
        TextView button = screen.findViewById(R.id.to_getCode);
        type(screen, R.id.phone, freshPhone());
        // The second round proves a new request restarts the timer at 60s instead of resuming or
        // staying disabled.
        for (int round = 0; round < 2; round++) {
            click(screen, R.id.to_getCode);
            // The label is polled rather than read at once, because the countdown starts only
            // after the request is handled.
            assertTrue(Screens.waitFor(() -> button.getText().toString().equals("60s")));
            assertFalse(button.isClickable());
            // idleMainLooper moves the main looper's clock forward one second and runs whatever
            // fell due, so exactly one tick lands: 60s becomes 59s.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("59s", button.getText().toString());
            // Another 59 seconds makes 60 in all, which must restore the original label and make
            // the button clickable again.
            ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
            assertEquals("获取验证码", button.getText().toString());
            assertTrue(button.isClickable());
        }
    }

    @Test
    public void smsButtonCountsDownAndComesBack() {
        smsButtonCountsDown(Robolectric.buildActivity(LoginActivity.class).setup().get());
        smsButtonCountsDown(Robolectric.buildActivity(PhoneBindActivity.class).setup().get());
    }

    @Test
    public void weChatLoginRefusedWithoutWeChat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.to_wx_login);
        assertEquals("登录失败，请重试。", ShadowToast.getTextOfLatestToast());
        // The tap must have shown a dialog: getLatestDialog would return null otherwise, and this
        // line would throw.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLoginWithoutAccountBindsPhoneThenLogsIn() {
        // The nanoTime suffix keeps a union id from an earlier run from being reused, so this
        // first WeChat login is expected to lead to phone binding.
        String union = "wx-union-t1-" + System.nanoTime();
        WXAPIFactory.setTestAnswer(0, union, "微信用户", "https://api.app.example/images/head_100x100.png");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.to_wx_login);
        Intent[] next = new Intent[1];
        assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(PhoneBindActivity.class.getName(), next[0].getComponent().getClassName());

        // Building from the captured intent hands PhoneBindActivity whatever extras LoginActivity
        // put into it.
        PhoneBindActivity bind = Robolectric.buildActivity(PhoneBindActivity.class, next[0]).setup().get();
        loginWithPhone(bind, freshPhone());
        assertTrue(bind.isFinishing());
        String did = UserUtil.getDid();
        assertTrue(Integer.parseInt(did) >= 10001);

        // The union id now has an account with a phone: the next WeChat login logs straight in.
        UserUtil.logout();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.to_wx_login);
        assertTrue(Screens.waitFor(again::isFinishing));
        // The same did shows the second WeChat login reached the account that the phone binding
        // created.
        assertEquals(did, UserUtil.getDid());
    }

    @Test
    public void phoneBindChecksPhoneAndCode() {
        checksPhoneAndCode(Robolectric.buildActivity(PhoneBindActivity.class).setup().get(), "2380000000a");
    }

    @Test
    public void wxBindLinksWeChatToLoggedInUser() {
        // A fresh phone user is logged in first, and its did is kept for comparison after WeChat
        // is bound.
        newUser();
        String did = UserUtil.getDid();
        String union = "wx-union-t1-" + System.nanoTime();
        WXAPIFactory.setTestAnswer(0, union, "微信用户", "");
        WXBindActivity wxBind = Robolectric.buildActivity(WXBindActivity.class).setup().get();
        click(wxBind, R.id.to_wx_login);
        // The screen finishing is taken as the sign that binding succeeded.
        assertTrue(Screens.waitFor(wxBind::isFinishing));

        // The server now knows the union id: WeChat login finds this user.
        UserUtil.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.to_wx_login);
        assertTrue(Screens.waitFor(login::isFinishing));
        assertEquals(did, UserUtil.getDid());
        // Two empty dids would pass the equality check above, so emptiness is ruled out
        // separately.
        assertNotEquals("", did);
    }
}
