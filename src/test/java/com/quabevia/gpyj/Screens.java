package com.quabevia.gpyj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kr.http.HttpRequest;
import com.quabevia.gpyj.model.UserInfoModel;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Helpers shared by the tests and the start: waits while the stub server answers, and reads the
 * texts a screen shows.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Creates the content providers that the manifest declares (Picasso's, the FileProvider), as the
     * system does when the app starts; Robolectric leaves that to the test.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
    }

    /** Runs the main looper until the condition holds; the HTTP answers arrive on other threads. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Gives up after 15 s. A false result is for the caller to assert, and some callers ignore
        // it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idles before every check, so callbacks that finished requests have already posted
            // run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and stops waiting at once.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Logs the user in, as the app stores a login answer. */
    public static void login(String did) {
        UserInfoModel user = new UserInfoModel();
        user.domainId = did;
        UserUtil.saveLoginInfo(user);
    }

    /** A phone number no other test uses. */
    public static String freshPhone() {
        // The prefix and eight zero-padded digits make 11 digits: nextInt 42 gives 17700000042.
        return "177" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The SMS code the stub server sent to the phone, read from its log as a person reads the SMS. */
    public static String smsCode(String phone) {
        String[] code = new String[1];
        waitFor(() -> {
            try {
                // ISO-8859-1 maps every byte to a character, so a line in another encoding cannot
                // make the read throw. The whole log is read on each try, and the last matching
                // line wins, so a repeated request yields the newest code.
                for (String line : Files.readAllLines(Paths.get("stubs/server/run/server.log"), StandardCharsets.ISO_8859_1)) {
                    if (line.startsWith("SMS code for " + phone + ": ")) {
                        code[0] = line.substring(line.lastIndexOf(' ') + 1).trim();
                    }
                }
            } catch (IOException e) {
                // A log that is not there yet counts as not ready, and the wait goes on.
                return false;
            }
            return code[0] != null;
        });
        // Null when no code appeared within the wait.
        return code[0];
    }

    /** Taps the view and runs what the tap posted. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills phone and SMS code on a login-like screen (LoginActivity, PhoneBindActivity) and submits. */
    public static void loginWithPhone(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.phone)).setText(phone);
        // The code reaches the log only after this request, so smsCode must come after the tap.
        tap(screen.findViewById(R.id.to_getCode));
        ((EditText) screen.findViewById(R.id.sms_code)).setText(smsCode(phone));
        tap(screen.findViewById(R.id.to_login));
        // The login is not asserted here; newUser checks it.
        waitFor(screen::isFinishing);
    }

    /** Logs a fresh user in through LoginActivity; returns its phone. */
    public static String newUser() {
        // Clears any stored login first, so the assertion below reflects only this login.
        UserUtil.logout();
        String phone = freshPhone();
        loginWithPhone(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        assertTrue("login of " + phone, UserUtil.isLogin());
        return phone;
    }

    /** The text a screen's TextView shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of every shown TextView below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view drops its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only what a person would read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** An edit for serverAnswer: the server answers success with a null data field. */
    public static final UnaryOperator<String> NULL_DATA = answer -> "{\"code\":0,\"msg\":\"\",\"data\":null}";

    /**
     * Until closed, the server's answers to requests whose path ends with pathEnd reach the app
     * through edit; without an edit such a request fails as a lost connection does.
     */
    public static Answer serverAnswer(String pathEnd, UnaryOperator<String> edit) throws Exception {
        return new Answer(pathEnd, edit);
    }

    /**
     * Opens the screen while its answers from pathEnd go through edit (see serverAnswer); once the
     * changed answer is in, the screen's loading dialog has closed.
     */
    public static <T extends Activity> T openWithAnswer(Class<T> screen, String pathEnd, UnaryOperator<String> edit) throws Exception {
        // Closing restores the real client even when an assertion below fails.
        try (Answer answer = serverAnswer(pathEnd, edit)) {
            T a = Robolectric.buildActivity(screen).setup().get();
            answer.await();
            // Expects the screen to have shown a dialog; with none, getLatestDialog is null.
            assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
            return a;
        }
    }

    /** A change to the server's answers; see serverAnswer. */
    public static final class Answer implements AutoCloseable {
        /**
         * Swaps HttpRequest's static client, so every request the app makes while this is open
         * passes the interceptor.
         */
        private final Field field = HttpRequest.class.getDeclaredField("mOkHttpClient");
        private final OkHttpClient real;
        /**
         * Written on OkHttp's threads and read by await on the test thread, hence volatile.
         */
        private volatile int count;

        private Answer(String pathEnd, UnaryOperator<String> edit) throws Exception {
            field.setAccessible(true);
            // The client in place at opening. Answers opened inside one another must be closed in
            // reverse order for the first client to end up back.
            real = (OkHttpClient) field.get(null);
            // newBuilder shares the dispatcher with real, so real.dispatcher() in await also sees
            // calls made through this client.
            field.set(null, real.newBuilder().addInterceptor(chain -> {
                if (!chain.request().url().encodedPath().endsWith(pathEnd)) {
                    return chain.proceed(chain.request());
                }
                // Counted before the edit, so a request failed on purpose also counts.
                count++;
                if (edit == null) {
                    throw new IOException("no answer");
                }
                Response answer = chain.proceed(chain.request());
                ResponseBody body = answer.body();
                // string() consumes the server's body; the new body carries the edited text under
                // the same content type.
                return answer.newBuilder().body(ResponseBody.create(body.contentType(), edit.apply(body.string()))).build();
            }).build());
        }

        /** Runs the main looper until the screen has had a changed answer. */
        public void await() {
            // Waits until a matching request has passed and no call is still running, so the app's
            // callback has been posted.
            assertTrue("changed answer", waitFor(() -> count > 0 && real.dispatcher().runningCallsCount() == 0));
            // Runs that callback on the main thread before the caller checks the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Override
        public void close() throws Exception {
            field.set(null, real);
        }
    }
}
