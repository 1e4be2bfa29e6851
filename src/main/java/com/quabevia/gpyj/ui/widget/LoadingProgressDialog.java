/*
 * Shows a centered loading dialog with an optional message. Each public show overload delegates to
 * the private one. That method builds the dialog, hides the message view when the text is empty,
 * sets cancelability and the cancel listener, dims the background and shows the dialog.
 */
package com.quabevia.gpyj.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabevia.gpyj.R;

public class LoadingProgressDialog extends Dialog {
	public LoadingProgressDialog(Context context) {
		super(context);
	}

	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Null or empty input changes nothing, so any message shown earlier stays as it was.
	 */
	public void setMessage(CharSequence message) {
		if (message != null && message.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView txt = findViewById(R.id.message);
			txt.setText(message);
			txt.invalidate();
		}
	}

	/**
	 * The boolean named indeterminate only decides whether the back key can cancel, and the
	 * listener runs on such a cancel; the public overloads always pass a null listener.
	 */
	private static LoadingProgressDialog show(Context context, CharSequence message,boolean indeterminate, DialogInterface.OnCancelListener cancelable) {
		LoadingProgressDialog dialog = new LoadingProgressDialog(context, R.style.LoadingDialog);
		dialog.setTitle("");
		dialog.setContentView(R.layout.common_progress_dialog);
		if(message == null || message.length() == 0){
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		}else{
			TextView msg = dialog.findViewById(R.id.message);
			msg.setText(message);
		}

		// set dialog attributes.
		dialog.setCancelable(indeterminate);
		dialog.setOnCancelListener(cancelable);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		// 0.3 is the dim level behind the dialog, on a scale from 0 for none to 1 for fully dark;
		// setAttributes applies it together with the centered gravity.
		lp.dimAmount = 0.3f;

		dialog.getWindow().setAttributes(lp);

		dialog.show();

		return dialog;
	}

	public static LoadingProgressDialog show(Context context,
			CharSequence message, boolean indeterminate) {

		return show(context, message, indeterminate, null);
	}

	public static LoadingProgressDialog show(Context context,
			CharSequence message) {
		return show(context, message, false, null);
	}

	public static LoadingProgressDialog show(Context context) {
		return show(context, "", false, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

}
