/*
 * Checks ImageLoadUtil's circle, ringed circle, rounded-corner and resize-and-rotate loaders
 * against one 120x80 image. Each loader draws into its own ImageView. loaded() then advances the
 * paused main looper until that view holds a BitmapDrawable and returns the bitmap, so sizes and
 * the drawing record can be checked. A second round loads the same URL with other settings to show
 * that each setting produces its own result.
 */
package com.kr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabevia.gpyj.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadUtilTest {

    private static final String URL = "https://api.app.example/images/kr_120x80.png";

    @Before public void setUp() throws Exception { Screens.startProviders(); }

    private static Bitmap loaded(ImageView view) {
        // Picasso batches its answers for 200 ms of the (paused) clock
        assertTrue(Screens.waitFor(() -> {
            // Each check advances the clock by only 100 ms, so getting past the 200 ms batch takes
            // more than one check of this condition.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return view.getDrawable() instanceof BitmapDrawable;
        }));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // Images from the server, cut to a circle, rounded and rotated
    @Test public void loadWithTransformations() {
        ImageView circle = new ImageView(RuntimeEnvironment.getApplication());
        ImageView ring = new ImageView(RuntimeEnvironment.getApplication());
        ImageView corner = new ImageView(RuntimeEnvironment.getApplication());
        ImageView rotated = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoadUtil.loadCirImage(URL, circle, 50);
        ImageLoadUtil.loadCirImage(URL, ring, android.R.color.black, 60, 4);
        ImageLoadUtil.loadCornerImage(URL, corner, android.R.color.black, 10);
        ImageLoadUtil.loadResizeRotateBitmap(URL, 120, 80, 90, rotated);
        Bitmap c = loaded(circle), r = loaded(ring), k = loaded(corner), t = loaded(rotated);
        assertEquals(50, c.getWidth());
        assertEquals(50, c.getHeight());
        // the circle is cut from the centre square of the 120x80 image
        assertTrue(shadowOf(c).getDescription().contains("Rect(20, 0 - 100, 80)"));
        assertEquals(60, r.getWidth());
        assertEquals(120, k.getWidth());
        assertEquals(80, k.getHeight());
        // A 90 degree turn swaps the sides, so the 120x80 image comes back 80 wide and 120 high.
        assertEquals(80, t.getWidth());
        assertEquals(120, t.getHeight());

        // the same url with another setting is made anew, not taken from the cache
        ImageView smaller = new ImageView(RuntimeEnvironment.getApplication());
        ImageView square = new ImageView(RuntimeEnvironment.getApplication());
        ImageView turned = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoadUtil.loadCirImage(URL, smaller, 40);
        ImageLoadUtil.loadCornerImage(URL, square, android.R.color.black, 0);
        ImageLoadUtil.loadResizeRotateBitmap(URL, 120, 80, 180, turned);
        assertEquals(40, loaded(smaller).getWidth());
        // A corner radius of 0 still gives a new bitmap object, not the one drawn with radius 10.
        assertNotSame(k, loaded(square));
        // A 180 degree turn keeps the sides, so the width is 120 again, unlike the 80 of the 90
        // degree load.
        assertEquals(120, loaded(turned).getWidth());
    }
}
