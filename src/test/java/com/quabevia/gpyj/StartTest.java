/*
 * Drives the app from SplashActivity the way a launch does, checks that the splash hands over to
 * MainActivity after its delay, and checks what the back key does on main, on other screens and on
 * the splash. startMain is shared by the first two tests: it runs the splash, takes the intent it
 * started and builds MainActivity from it, since Robolectric starts no activity on its own. Each
 * test first creates the manifest's content providers and stores the TOS flag as true.
 */
package com.quabevia.gpyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.sp.UserSPManager;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.main.PhoneBindActivity;
import com.quabevia.gpyj.ui.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Start from the splash, back handling. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        // TOS true marks the terms as accepted; TermsTest sets it false to make MainActivity show
        // the terms dialog instead.
        UserSPManager.saveVlaueByKey("TOS", true);
    }

    private static MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The two idle steps bound the splash delay: after 2900 ms the splash still runs, and 200
        // ms later (3100 in all) it is finishing, so changing the delay outside that window fails
        // here.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        // getNextStartedActivity only hands over the intent the splash started; nothing is
        // launched until the test builds MainActivity from it below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void splashOpensMainWithTabs() {
        MainActivity main = startMain();
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The three tab titles are checked against fixed text, and the home tab must be the
        // checked one right after start.
        assertEquals("首页", tabs.findItem(R.id.tab_home).getTitle().toString());
        assertEquals("订单", tabs.findItem(R.id.tab_order).getTitle().toString());
        assertEquals("我的", tabs.findItem(R.id.tab_my).getTitle().toString());
        assertTrue(tabs.findItem(R.id.tab_home).isChecked());
        assertNotNull(main.findViewById(R.id.today_income_txt));
    }

    @Test
    public void backTwiceExitsMainOtherScreensClose() {
        MainActivity main = startMain();
        // Opened before back is pressed, so the test can see that leaving main also finishes
        // screens that are still open.
        PhoneBindActivity open = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        // The first back only shows the EXIT_ON_BACK toast and keeps main alive; only the second
        // back finishes it.
        main.onBackPressed();
        assertEquals(Messages.EXIT_ON_BACK, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(open.isFinishing());

        // Opened after main has finished, this screen shows that outside main a single back closes
        // the screen.
        PhoneBindActivity other = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    /** Back on the splash leaves the app: the main screen does not open after the delay. */
    @Test
    public void backOnSplashDoesNotOpenMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The controller runs pause, stop and destroy as the system would after back, and only
        // then lets 3100 ms pass, past the point where startMain sees the splash finish.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
