package com.quabevia.gpyj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.main.SplashActivity;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start of the program (not a test): launches SplashActivity in Robolectric, lets the splash
 * delay pass, opens MainActivity as the splash asks, waits for the home tab's data from the stub
 * server, prints the texts on screen and saves the window as target/start.png.
 * Run: mvn -q test-compile exec:exec@start (with the stub server running).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Robolectric sets up Android only under its runner, so the test class runs through JUnit
     * here. Exits 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Screens.startProviders();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clock past the splash delay, which StartTest places between 2.9 and 3.1 s.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric starts no activity by itself, so MainActivity is built from the splash's
        // intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        View window = main.get().getWindow().getDecorView();
        View todaySales = window.findViewById(R.id.today_income_txt);
        // The ¥ amount shows once the home data has arrived. The result is not checked, so after a
        // timeout the window is still saved as it is.
        Screens.waitFor(() -> Screens.texts(todaySales).toString().contains("¥"));
        System.out.println("Screen: " + Screens.texts(window));
        // A dialog has its own window, outside the decor view printed above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + Screens.texts(dialog.getWindow().getDecorView()));
        }
        // The qualifier gives 360x640 dp at xxhdpi, 3 px per dp, so up to 1080x1920 px. NATIVE
        // graphics mode makes draw fill in real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as target/start.png");
    }
}
