/*
 * Wraps a non-cancelable dialog with a progress bar and a percent label, which the owner updates
 * through onProgress and closes with dismiss.
 */
package com.quabevia.gpyj.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevia.gpyj.R;

public class ProgressDialog implements View.OnClickListener{
    private AlertDialog mAlertDialog = null;
    private ProgressBar pb = null;
    private TextView pgn = null;
    public ProgressDialog(Context context){
        mAlertDialog = new AlertDialog.Builder(context, R.style.alertMsgDialog).create();
        mAlertDialog.show();
        mAlertDialog.setCancelable(false);
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.progress_dialog);
        pb = window.findViewById(R.id.progress_bar);
        pgn = window.findViewById(R.id.progress_num);
        window.findViewById(R.id.toHide).setOnClickListener(this);
    }

    public void dismiss(){
        mAlertDialog.dismiss();
    }

    /**
     * For p = 42 the bar is set to 42 and the label reads "42%".
     */
    public void onProgress(int p){
        pb.setProgress(p);
        pgn.setText(p + "%");
    }

    @Override
    public void onClick(View v) {
        // hide keeps the dialog alive, so later onProgress calls still update its views and
        // dismiss can still close it.
        mAlertDialog.hide();
    }
}
