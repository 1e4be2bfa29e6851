/*
 * Shows a single-button message dialog on a custom layout and returns it already on screen. Each
 * public overload goes through create, which inflates the layout, fills in the message and wires
 * the confirm button. The overload then sets the button label, and either hides the title or fills
 * it in.
 */
package com.quabevia.gpyj.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabevia.gpyj.R;

public class AlertMsgDialog {
    public interface CallBack{
        void onConfirm();
    }

    /**
     * This overload is always cancelable by the back key, keeps the button text from the layout
     * and shows no title.
     */
    public static AlertDialog showDialog(Context context, String msg, CallBack cb){
        AlertDialog dialog = create(context, msg, cb, true);
        TextView title = dialog.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        return dialog;
    }

    public static AlertDialog showDialog(Context context, String msg, String btnText, boolean cancelable, CallBack cb){
        AlertDialog dialog = create(context, msg, cb, cancelable);
        TextView confirm = dialog.findViewById(R.id.confirm);
        confirm.setText(btnText);
        TextView title = dialog.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        return dialog;
    }

    public static AlertDialog showDialog(Context context, String titleText, String msg, String btnText, boolean cancelable, CallBack cb){
        AlertDialog dialog = create(context, msg, cb, cancelable);
        TextView confirm = dialog.findViewById(R.id.confirm);
        confirm.setText(btnText);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(titleText);
        return dialog;
    }

    /**
     * Pressing confirm runs the callback first, if there is one, then dismisses; with a null cb
     * the button just closes the dialog.
     */
    private static AlertDialog create(Context context, String msg, final CallBack cb, boolean cancelable) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.alertMsgDialog).create();
        // show() must come before setContentView, because showing an AlertDialog installs its own
        // content and would replace a layout set earlier.
        mAlertDialog.show();
        mAlertDialog.setCancelable(cancelable);
        final AlertDialog alertDialog = mAlertDialog;
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.common_alert_dialog);
        // Full width, with the height following the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView message = window.findViewById(R.id.msg);
        message.setText(msg);
        window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onConfirm();
                }
                alertDialog.dismiss();
            }
        });

        return mAlertDialog;
    }
}
