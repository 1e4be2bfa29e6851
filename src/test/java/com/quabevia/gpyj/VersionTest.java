/*
 * Runs MainActivity's version check against the stub server's record in three cases: an older
 * installed version prompts, asks for install permission and downloads; skipping stores the
 * version and quiets the next prompt; the same version shows no prompt. installVersion edits the
 * version Robolectric reports for the app and is also used by TermsTest. setUp marks the terms as
 * accepted and clears skip_version_name so no test starts with a skipped version.
 */
package com.quabevia.gpyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.quabevia.gpyj.common.AppRunData;
import com.quabevia.gpyj.sp.UserSPManager;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.kr.util.SDUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The version check against the stub server's record (1.0.0, optional, two notes). The installed
 * version is set in Robolectric's package manager, as a device with an older app would have it.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Before
    public void setUp() throws Exception {
        Screens.startProviders();
        UserSPManager.saveVlaueByKey("TOS", true);
        UserSPManager.saveVlaueByKey("skip_version_name", "");
    }

    static void installVersion(String name) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The mutable package info is the package manager's own record, so the changed versionName
        // is what the app reads when it checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = name;
    }

    /** Starts MainActivity and waits for a version prompt; null when none came. */
    private static Dialog prompt(Activity[] main) {
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result of waitFor is ignored: when no prompt comes it waits out its 15 seconds and
        // the latest dialog, possibly null, is returned.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        Screens.tap(d.findViewById(id));
    }

    @Test
    public void upgradeDownloadsWithProgressAndRejectsForeignPackage() {
        installVersion("0.9.0");
        Activity[] main = new Activity[1];
        Dialog ask = prompt(main);
        List<String> texts = Screens.texts(ask.getWindow().getDecorView());
        // Texts come in layout order: the title, the two notes joined by a newline, then the skip
        // and upgrade buttons.
        assertEquals("[发现新版本1.0.0, 修复已知问题\n优化下单体验, 跳过此版本, 立刻升级]", texts.toString());
        click(ask, R.id.confirm);

        // No install permission yet: the app asks for it and opens the settings screen.
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(permission.getWindow().getDecorView()).contains("请您开启权限"));
        click(permission, R.id.confirm);
        Intent settings = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // The permission is granted before the settings result is delivered, as if the user had
        // enabled it and come back, which lets the download start.
        shadowOf(main[0].getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main[0]).receiveResult(settings, Activity.RESULT_OK, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView percent = progress.findViewById(R.id.progress_num);
        // The progress dialog closes when the download ends, so the percent text read afterwards
        // must be 100%.
        assertTrue(Screens.waitFor(() -> !progress.isShowing()));
        assertEquals("100%", percent.getText().toString());
        // The stub's file is not this app's signed package: deleted, not installed.
        File[] left = SDUtil.getTempDir().listFiles((dir, name) -> name.endsWith(".apk"));
        // No .apk may be left in the temp directory after the downloaded file is rejected.
        assertEquals(0, left.length);
        assertNull(shadowOf(main[0]).getNextStartedActivity());
    }

    @Test
    public void skipStoresVersionAndSilencesPrompt() {
        installVersion("0.9.0");
        Activity[] main = new Activity[1];
        Dialog ask = prompt(main);
        click(ask, R.id.cancel);
        assertFalse(ask.isShowing());
        assertEquals("1.0.0", UserSPManager.getVlaueByKey("skip_version_name"));

        Dialog again = prompt(main);
        // Either no new dialog appeared, so the latest is still the hidden first one, or a new one
        // exists but is not showing.
        assertTrue(again == ask || !again.isShowing());
    }

    @Test
    public void sameVersionNoPrompt() {
        Activity[] main = new Activity[1];
        // Without installVersion the installed version equals the record's 1.0.0, so the full wait
        // passes without any dialog.
        assertNull(prompt(main));
        assertEquals("1.0.0", AppRunData.VERSION_NAME);
    }
}
