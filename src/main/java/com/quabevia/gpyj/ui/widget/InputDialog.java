/*
 * Shows a dialog with a title, one text field and two buttons, and hands the typed text back
 * through the callback. The dialog is shown before its content is set, and the field is read only
 * when confirm is pressed.
 */
package com.quabevia.gpyj.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.kr.util.StringUtil;

public class InputDialog {
    public interface CallBack{
        void onConfirm(String value);
        void onCancel();
    }

    public static AlertDialog showDialog(Context context, String title, String value, String cancel, String confirm, final CallBack cb) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.alertMsgDialog).create();
        mAlertDialog.show();
        final AlertDialog alertDialog = mAlertDialog;
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.common_input_dialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text field, which
        // keeps the soft keyboard away; clearing it lets this layout's EditText open the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText inputET = window.findViewById(R.id.input);
        // A null or empty value leaves the field as the layout defines it.
        if(!StringUtil.isEmpty(value)){
            inputET.setText(value);
        }

        TextView titleTV = window.findViewById(R.id.title);
        titleTV.setText(title);

        TextView cancelTV = window.findViewById(R.id.cancel);
        cancelTV.setText( cancel);

        TextView confirmTV = window.findViewById(R.id.confirm);
        confirmTV.setText( confirm);

        window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    // Passes the text as it stands at the moment of the press, which may be an
                    // empty string.
                    cb.onConfirm(inputET.getText().toString());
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
