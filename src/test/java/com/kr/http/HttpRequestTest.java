package com.kr.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.kr.common.appData.AppDataFactory;
import com.quabevia.gpyj.Screens;
import com.quabevia.gpyj.common.AppData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private static final String API = "https://api.app.example/app-api/api/";

    /** Records what the request answered and on which looper. */
    static class Answer extends HttpCallBack {
        volatile JSONObject json;
        volatile String text;
        volatile boolean failed;
        volatile Looper looper;

        @Override public void onSuccess(JSONObject o) { looper = Looper.myLooper(); json = o; }
        @Override public void onSuccess(String s) { looper = Looper.myLooper(); text = s; }
        @Override public void onFailure() { looper = Looper.myLooper(); failed = true; }
        boolean done() { return json != null || text != null || failed; }
    }

    /** AppData with another sign key than the server's. */
    public static class WrongKeyAppData extends AppData {
        @Override public String getRequestSignKey() { return "not-the-key"; }
    }

    private HandlerThread thread;

    @Before public void setUp() throws Exception {
        Screens.startProviders();
        Screens.login("1002");
    }

    @After public void tearDown() throws Exception {
        if (thread != null) thread.quit();
        setAppData(null, AppData.class.getName());
    }

    private static void setAppData(Object instance, String className) throws Exception {
        Field f = AppDataFactory.class.getDeclaredField("appData");
        f.setAccessible(true);
        f.set(null, instance);
        AppDataFactory.setClass(className);
    }

    private static Answer get(String url, HttpEncryptRequestParams p, Handler... h) {
        Answer a = new Answer();
        HttpRequest.get(url, p, a, h);
        assertTrue(Screens.waitFor(a::done));
        return a;
    }

    // Signed GET (on the caller's handler) and POST with params, answered code 0
    @Test public void signedGetAndPost() throws Exception {
        thread = new HandlerThread("answers");
        thread.start();
        HttpEncryptRequestParams p = new HttpEncryptRequestParams();
        p.put("type", "android");
        p.put("skipped", null);
        Answer a = get(API + "app/appVersion", p, new Handler(thread.getLooper()));
        assertSame(thread.getLooper(), a.looper);
        assertEquals(0, a.json.getInt("code"));
        assertEquals("1.0.0", a.json.getJSONObject("data").getString("androidVersion"));

        Answer b = new Answer();
        HttpEncryptRequestParams q = new HttpEncryptRequestParams();
        q.put("phone", "13800000002");
        HttpRequest.post(API + "userInfo/selectUserInfo", q, b);
        assertTrue(Screens.waitFor(b::done));
        assertSame(Looper.getMainLooper(), b.looper);
        assertEquals(b.json.toString(), 0, b.json.getInt("code"));
        assertEquals("13800000002", b.json.getJSONObject("data").getString("phone"));
    }

    // Error paths: unknown path (404), a page that is not JSON, a wrong sign
    @Test public void errorAnswers() throws Exception {
        Answer missing = get(API + "no/suchPath", new HttpEncryptRequestParams());
        assertTrue(missing.failed);
        assertNull(missing.json);

        Answer page = get("https://api.app.example/pages/help.html", new HttpEncryptRequestParams());
        assertNotNull(page.text);
        assertTrue(page.text.contains("帮助中心"));

        setAppData(null, WrongKeyAppData.class.getName());
        Answer wrong = get(API + "app/appVersion", new HttpEncryptRequestParams());
        assertEquals(1001, wrong.json.getInt("code"));
    }

    // No network: onFailure at once and the toast
    @Test public void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Answer a = new Answer();
        HttpRequest.post(API + "app/appVersion", new HttpEncryptRequestParams(), a);
        assertTrue(a.failed);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }
}
