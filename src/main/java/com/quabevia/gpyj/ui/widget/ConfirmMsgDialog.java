/*
 * Builds and shows a two-button confirm dialog with a title, an optional message and caller-chosen
 * button labels. Both public overloads go through create, and the second then sets whether the
 * dialog can be cancelled. Each button calls its own callback method and then dismisses.
 */
package com.quabevia.gpyj.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.kr.util.StringUtil;

public class ConfirmMsgDialog {
    public interface CallBack{
        void onConfirm();
        void onCancel();
    }

    /**
     * Cancelability stays at the dialog default; a back-key cancel closes it without calling
     * onCancel, which only the cancel button triggers.
     */
    public static AlertDialog showDialog(Context context, String title, String msg, String cancel, String confirm, CallBack cb){
        return create(context, title, msg, cancel, confirm, cb);
    }

    public static AlertDialog showDialog(Context context, String title, String msg, String cancel, String confirm, boolean cancelable, CallBack cb){
        AlertDialog dialog = create(context, title, msg, cancel, confirm, cb);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    private static AlertDialog create(Context context, String title, String msg, String cancel, String confirm, final CallBack cb) {
        // As in the other dialogs, show comes first and the window content is replaced after it,
        // or the AlertDialog would install its own layout over this one.
        AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.alertMsgDialog).create();
        mAlertDialog.show();
        final AlertDialog alertDialog = mAlertDialog;
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.common_confirm_dialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView message = window.findViewById(R.id.msg);
        // An empty msg collapses its view with GONE, leaving only the title and the two buttons.
        if(StringUtil.isEmpty(msg)){
            message.setText("");
            message.setVisibility(View.GONE);
        }else{
            message.setText(msg);
            message.setVisibility(View.VISIBLE);
        }

        TextView titleTV = window.findViewById(R.id.title);
        titleTV.setText(title);

        TextView cancelTV = window.findViewById(R.id.cancel);
        cancelTV.setText( cancel);

        TextView confirmTV = window.findViewById(R.id.confirm);
        confirmTV.setText( confirm);

        // With a null cb both buttons only dismiss; otherwise the matching callback runs before
        // the dismiss.
        window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onConfirm();
                }
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onCancel();
                }
                alertDialog.dismiss();
            }
        });

        return mAlertDialog;
    }
}
