/*
 * Tests WebviewActivity by playing the web engine, which Robolectric does not run: open builds the
 * screen with EXTRA_URL, fetch downloads the same page from the stub server over HTTP, and find
 * pulls one captured group out of it. The test then hands the page's title, tel: link and alert to
 * the screen's WebChromeClient and WebViewClient, and calls the SGJ JavaScript interface with the
 * page's share arguments. MySteps idles the looper and reads and taps the dialogs that follow.
 */
package com.quabevia.gpyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.quabevia.gpyj.ui.widget.JsInterface;
import com.quabevia.gpyj.ui.widget.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web page screen. Robolectric's WebView runs no pages, so the test plays the engine: it fetches
 * the page from the stub server and hands its title, tel: link, alert and SGJ call to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private static Activity open(String url) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra(WebviewActivity.EXTRA_URL, url);
        return Robolectric.buildActivity(WebviewActivity.class, in).setup().get();
    }

    private static String find(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        // The regex is the failure message, so a page that lacks a pattern names it; group 1 is
        // returned, so each pattern needs exactly one capture group.
        assertTrue(regex, m.find());
        return m.group(1);
    }

    private static String fetch(String url) throws Exception {
        // The whole page is read and decoded as UTF-8, so the Chinese title and alert text compare
        // as the screen shows them.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void helpPageTitleTelLinkAndAlert() throws Exception {
        String url = "https://api.app.example/pages/help.html";
        Activity a = open(url);
        WebView web = a.findViewById(R.id.webView);
        ShadowWebView sw = shadowOf(web);
        assertEquals(url, sw.getLastLoadedUrl());
        String page = fetch(url);

        // The title found in the page must end up in the screen's own title view.
        sw.getWebChromeClient().onReceivedTitle(web, find(page, "<title>(.*?)</title>"));
        assertEquals("帮助中心", ((TextView) a.findViewById(R.id.title)).getText().toString());

        String tel = find(page, "href='(tel:[^']+)'");
        // True means the screen handles tel: itself: it asks for confirmation first and only after
        // confirm starts ACTION_DIAL with the same number.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, tel));
        MySteps.idle();
        assertTrue(MySteps.dialog().contains("确认拨打：4008001234"));
        MySteps.dialogButton(R.id.confirm);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        boolean[] confirmed = {false};
        // The callback records the answer, so confirmed turns true only if the screen confirms the
        // alert's result.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(sw.getWebChromeClient().onJsAlert(web, url, find(page, "alert\\('([^']+)'\\)"), result));
        MySteps.idle();
        assertTrue(MySteps.dialog().contains("客服时间：每天 9:00-21:00"));
        MySteps.dialogButton(R.id.confirm);
        assertTrue(confirmed[0]);

        // an alert closed with back answers the page too
        JsResult back = new JsResult(r -> { });
        // The alert text here is arbitrary; cancelling the dialog as the back key does must cancel
        // the JsResult rather than leave the page waiting.
        sw.getWebChromeClient().onJsAlert(web, url, "back", back);
        MySteps.idle();
        ShadowDialog.getLatestDialog().cancel();
        MySteps.idle();
        assertTrue(shadowOf(back).wasCancelled());
    }

    @Test
    public void aboutPageSharesThroughSgj() throws Exception {
        String url = "https://api.app.example/pages/about.html";
        Activity a = open(url);
        ShadowWebView sw = shadowOf((WebView) a.findViewById(R.id.webView));
        // Quotes are removed and the call's text is split on commas, giving the four arguments
        // share takes; an argument containing a comma would split wrongly.
        String[] args = find(fetch(url), "SGJ\\.share\\(([^)]*)\\)").replace("'", "").split(",");
        ((JsInterface) sw.getJavascriptInterface("SGJ")).share(args[0], args[1], args[2], args[3]);
        // share wraps an ACTION_SEND intent in a chooser, with the page title as subject and a
        // text ending in the page's URL.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("关于我们", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("自提商城 " + url, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
