/*
 * Checks the terms dialog MainActivity shows while the TOS flag is false: its link opens the terms
 * page in WebviewActivity, accepting closes it, stores the flag and lets the version check prompt,
 * and declining finishes main. setUp clears the skipped version and installs 0.9.0 through
 * VersionTest so that a prompt for 1.0.0 can follow acceptance.
 */
package com.quabevia.gpyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.quabevia.gpyj.sp.UserSPManager;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.widget.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The terms dialog on first launch. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    private MainActivity main;
    private Dialog terms;

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        UserSPManager.saveVlaueByKey("TOS", false);
        UserSPManager.saveVlaueByKey("skip_version_name", "");
        // An older app is installed, so the version check after acceptance prompts.
        VersionTest.installVersion("0.9.0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken right after main is set up, the latest dialog is the terms dialog, which the next
        // two lines confirm.
        terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(Screens.texts(terms.getWindow().getDecorView()).contains("查看《用户服务协议》"));
    }

    private void click(int id) {
        Screens.tap(terms.findViewById(id));
    }

    @Test
    public void linkOpensTermsPageAndAcceptStoresAndChecksVersion() {
        click(R.id.to_tos);
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the started intent, since waitFor itself only
        // returns true or false.
        assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(WebviewActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("https://api.app.example/pages/tos.html", next[0].getStringExtra(WebviewActivity.EXTRA_URL));

        click(R.id.confirm);
        assertFalse(terms.isShowing());
        assertTrue(UserSPManager.getBooleanValueByKey("TOS"));
        // The wait looks for a showing dialog other than the terms one; its text naming 1.0.0
        // shows it is the version prompt.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != terms
                && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本1.0.0"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void declineClosesApp() {
        click(R.id.cancel);
        assertTrue(main.isFinishing());
        // Declining finishes main and leaves the flag false.
        assertFalse(UserSPManager.getBooleanValueByKey("TOS"));
    }
}
