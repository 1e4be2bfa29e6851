// Stand-in for the Qiyu customer-service SDK's entry point com.qiyukf.unicorn.api.Unicorn (not the real SDK).
// Opening the chat is accepted and logged; there is no chat service here.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.i("Unicorn", "open customer service: " + title + " / " + source.sourceTitle + " / " + source.custom);
    }
}
