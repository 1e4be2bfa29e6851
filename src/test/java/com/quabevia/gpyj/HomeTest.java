/*
 * Robolectric tests of the home tab of MainActivity, opened as BuyerSteps.main opens it. home
 * waits until the banner carousel has built three indicator dots, and the later reads depend on
 * that wait. dot reads the drawable that a dot's background was made from, which tells the focused
 * dot apart. Figures and taps are checked for a guest and for user 1002; a reload through pause
 * and resume is checked with an appHomePage answer rewritten to have no banners.
 */
package com.quabevia.gpyj;

import static com.quabevia.gpyj.BuyerSteps.*;
import static com.quabevia.gpyj.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.quabevia.gpyj.ui.bag.ZitiActivity;
import com.quabevia.gpyj.ui.home.TodayIncomeActivity;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.my.incomeListActivity;
import com.quabevia.gpyj.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
    }

    /** The home tab once the banners' dots are there. */
    private static MainActivity home() {
        MainActivity m = main().get();
        // Three dots mean the banner answer has been shown; the tests read texts only after this.
        assertTrue(Screens.waitFor(() -> ((ViewGroup) m.findViewById(R.id.view_indicator)).getChildCount() == 3));
        return m;
    }

    private static int dot(MainActivity m, int i) {
        return shadowOf(((ViewGroup) m.findViewById(R.id.view_indicator)).getChildAt(i).getBackground()).getCreatedFromResId();
    }

    /** A guest sees zeros and is sent to login by the taps. */
    @Test
    public void guestIsSentToLogin() {
        UserUtil.logout();
        MainActivity m = home();
        // Both income figures read zero for a guest, and each tap starts LoginActivity instead of
        // its own screen.
        assertEquals("¥ 0.00", text(m, R.id.today_income_txt));
        assertEquals("¥ 0.00", text(m, R.id.my_income_txt));
        tap(m.findViewById(R.id.to_ziti));
        assertEquals(LoginActivity.class.getName(), next(m));
        tap(m.findViewById(R.id.my_income));
        assertEquals(LoginActivity.class.getName(), next(m));
    }

    /** The user's figures, the dots following the carousel's page, and the three taps. */
    @Test
    public void figuresCarouselAndTaps() {
        login("1002");
        MainActivity m = home();
        // User 1002 has 198.00 for today and 0.00 in total.
        assertEquals("¥ 198.00", text(m, R.id.today_income_txt));
        assertEquals("¥ 0.00", text(m, R.id.my_income_txt));
        assertEquals(R.drawable.page_indicator_focused, dot(m, 0));
        ViewPager vp = m.findViewById(R.id.vp_goods);
        // Moving four pages on from dot 0 focuses dot 1, which matches three dots, as 4 mod 3 = 1.
        vp.setCurrentItem(vp.getCurrentItem() + 4);
        assertEquals(R.drawable.page_indicator, dot(m, 0));
        assertEquals(R.drawable.page_indicator_focused, dot(m, 1));

        tap(m.findViewById(R.id.today_income));
        assertEquals(TodayIncomeActivity.class.getName(), next(m));
        tap(m.findViewById(R.id.my_income));
        assertEquals(incomeListActivity.class.getName(), next(m));
        tap(m.findViewById(R.id.to_ziti));
        assertEquals(ZitiActivity.class.getName(), next(m));
    }

    /** Back on the tab, an answer without banners leaves no pages and no dots. */
    @Test
    public void reloadWithoutBanners() throws Exception {
        ActivityController<MainActivity> c = main();
        // dots is taken from the first view and checked after the reload, so the assertion needs
        // that same indicator view to be emptied, not replaced.
        ViewGroup dots = c.get().findViewById(R.id.view_indicator);
        assertTrue(Screens.waitFor(() -> dots.getChildCount() == 3));
        try (Screens.Answer noBanners = serverAnswer("appHomePage", a -> a.replaceFirst("\"bannerList\":\\[[^\\]]*]", "\"bannerList\":[]"))) {
            // Pause and resume reload the home data, which now gets the answer with an empty
            // bannerList.
            c.pause().resume();
            noBanners.await();
        }
        // With no banners, both the dots and the pager's pages are empty.
        assertEquals(0, dots.getChildCount());
        assertEquals(0, ((ViewPager) c.get().findViewById(R.id.vp_goods)).getChildCount());
    }
}
