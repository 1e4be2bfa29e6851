package com.quabevia.gpyj;

import static com.quabevia.gpyj.Screens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the order, my-tab and address tests (tests-3). */
final class MySteps {

    private MySteps() {
    }
    /**
     * Runs the main-looper tasks that are due now; it does not move the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown list's rows as its adapter builds them, one string per row. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // A hidden list, or one without an adapter, counts as having no rows, so callers see an
        // empty list rather than a crash.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" ", Screens.texts(row(list, i))));
        }
        return out;
    }

    static View row(ListView list, int i) {
        // A null convertView builds a new row each call. Taps on it reach the adapter's listeners
        // but not a view inside the list.
        return list.getAdapter().getView(i, null, list);
    }

    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog is showing, so contains checks fail instead of throwing.
        return d != null && d.isShowing() ? Screens.texts(d.getWindow().getDecorView()).toString() : "";
    }

    static void dialogButton(int id) {
        tap(ShadowDialog.getLatestDialog().getWindow().findViewById(id));
    }
}
