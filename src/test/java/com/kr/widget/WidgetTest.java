/*
 * Drives TouchListview and ListenScrollView through real measure, layout and touch dispatch under
 * Robolectric. layout() gives a view an exact size at the origin so its child rows exist and have
 * positions. touch() sends one MotionEvent at x 10 and a chosen y. The list's listener records
 * each callback together with the row's text, and the test compares the order. The scroll view's
 * listener keeps the last offsets it was given.
 */
package com.kr.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static void layout(View v, int w, int h) {
        // EXACTLY specs force the view to w by h whatever its content. Without measure and layout
        // the list would have no child rows to touch.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the shared pool once dispatch has finished with it.
        e.recycle();
    }

    // The list tells down/up/cancel of the item under the finger; the scroll view reports offsets
    @Test public void touchListAndScrollView() {
        Context ctx = RuntimeEnvironment.getApplication();
        TouchListview list = new TouchListview(ctx, Robolectric.buildAttributeSet().build());
        // simple_list_item_1 rows are TextViews, which the listener's casts depend on.
        list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, new String[]{"甲", "乙", "丙"}));
        layout(list, 300, 1000);
        List<String> seen = new ArrayList<>();
        list.setOnitemTouchListener(new TouchListview.ItemTouchLister() {
            @Override public void onItemTouchDown(View child) { seen.add("down " + ((TextView) child).getText()); }
            @Override public void onItemTouchUp(View child) { seen.add("up " + ((TextView) child).getText()); }
            @Override public void onItemTouchCancel(View child) { seen.add("cancel " + ((TextView) child).getText()); }
        });
        View second = list.getChildAt(1);
        touch(list, MotionEvent.ACTION_DOWN, second.getTop() + 5);
        touch(list, MotionEvent.ACTION_UP, second.getTop() + 5);
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0).getTop() + 5);
        touch(list, MotionEvent.ACTION_CANCEL, 5);
        // y 990 lies below the three rows of the 1000-high list, and the down and up there add
        // nothing to seen.
        touch(list, MotionEvent.ACTION_DOWN, 990); // below the items
        touch(list, MotionEvent.ACTION_UP, 990);
        assertEquals(List.of("down 乙", "up 乙", "down 甲", "cancel 甲"), seen);

        ListenScrollView scroll = new ListenScrollView(ctx, Robolectric.buildAttributeSet().build());
        View tall = new View(ctx);
        tall.setMinimumHeight(2000);
        scroll.addView(tall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        layout(scroll, 300, 500);
        // A one-slot array lets the lambda store values, since captured locals must be effectively
        // final.
        int[][] got = new int[1][];
        scroll.setSListener((l, t, oldl, oldt) -> got[0] = new int[]{l, t, oldl, oldt});
        scroll.scrollTo(0, 300);
        // Values arrive as new x, new y, old x, old y. The 2000-high child in a 500-high view
        // allows up to 1500, so 300 is kept as given.
        assertArrayEquals(new int[]{0, 300, 0, 0}, got[0]);
        assertEquals(300, scroll.getScrollY());
    }
}
